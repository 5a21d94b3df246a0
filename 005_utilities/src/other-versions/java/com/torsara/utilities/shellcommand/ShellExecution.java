/*
 * Base for a single shell command. Subclasses supply the command's name, its description and its
 * execute logic. The helpers build standard error lines and check argument types, either by
 * runtime class or by trying to parse the argument's string form. The static getList overloads
 * turn a possibly null collection into a non-null, read-only one.
 */
package com.torsara.utilities.shellcommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ShellExecution {

    public abstract String getCommand();

    public abstract String getDescription();

    public abstract List<String> execute(List<Comparable<?>> args);

    protected List<String> invalidNumberOfArguments(List<Comparable<?>> args) {
        List<String> response = new ArrayList<>(1);
        String given = stringify(args);
        response.add("Invalid number of arguments, " + args.size() + " were given. Command given: " + given);

        return response;
    }

    protected List<String> unknownParameter(List<Comparable<?>> args) {
        List<String> response = new ArrayList<>(1);
        String given = stringify(args);
        response.add("Unknown parameters. Command given: " + given);

        return response;
    }

    /**
     * Each argument is followed by one space, so no arguments give an empty string.
     */
    protected String stringify(Iterable<Comparable<?>> args) {
        String string = "";
        for (Comparable<?> arg : args) {
            string += arg + " ";
        }

        return string;
    }

    /**
     * This matches only Integer instances. A numeric String such as "5", or a Long, returns false.
     */
    protected boolean isInt(Comparable<?> arg) {
        return arg instanceof Integer;
    }

    /**
     * With no arguments the loop never runs and the result is true. The same holds for the other
     * varargs checks.
     */
    protected boolean isInt(Comparable<?>... args) {
        for (Comparable<?> arg : args) {
            if (!isInt(arg)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isTime(Comparable<?> arg) {
        try {
            // The pattern expects 12-hour time with an AM/PM marker and no space before it, such
            // as "09:30:00PM". parse(String) does not require the whole text to be consumed, so
            // trailing characters are still accepted.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ssa", Locale.ENGLISH);

            sdf.parse(arg.toString());
        } catch (ParseException pe) {
            return false;
        }

        return true;
    }

    protected boolean isTime(Comparable<?>... args) {
        for (Comparable<?> arg : args) {
            if (!isTime(arg)) {
                return false;
            }
        }

        return true;
    }

    protected boolean isDateTime(Comparable<?> arg) {
        try {
            // The date comes first, then a space, then the same 12-hour time with its AM/PM
            // marker.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssa", Locale.ENGLISH);
            sdf.parse(arg.toString());
        } catch (ParseException pe) {
            return false;
        }

        return true;
    }

    protected boolean isDateTime(Comparable<?>... args) {
        for (Comparable<?> arg : args) {
            if (!isDateTime(arg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null list gives a new, empty, modifiable list. Otherwise the result is a read-only view
     * that still shows later changes to the underlying list.
     */
    public static Collection<String> getList(List<String> list) {
        return list == null ? new ArrayList<String>(0)
                : Collections.unmodifiableList(list);
    }

    /**
     * This overload is chosen for Set arguments, and a null Set gives an empty HashSet.
     */
    public static Collection<String> getList(Set<String> list) {
        return list == null ? new HashSet<String>(0)
                : Collections.unmodifiableSet(list);
    }

    public static Collection<String> getList(Collection<String> list) {
        return list == null ? new HashSet<String>(0)
                : Collections.unmodifiableCollection(list);
    }
}

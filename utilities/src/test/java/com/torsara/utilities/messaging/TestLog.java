/*
 * Implements ILog by dropping verbose, debug and info calls and printing warn, error and exception
 * lines to stderr as "LEVEL name: message". A sub-log is a new instance named after its parent, a
 * slash and the child's name.
 */
package com.torsara.utilities.messaging;

import com.torsara.common.logging.ILog;

/** A plain ILog for tests off Robolectric: prints warnings and errors to stderr. */
public class TestLog implements ILog {

    private final String _name;

    public TestLog(String name) {
        _name = name;
    }

    private void print(String level, String format, Object... args) {
        // With no arguments the format is printed as it is, so a stray % in a plain message cannot
        // make String.format throw.
        System.err.printf("%s %s: %s%n", level, _name, args.length == 0 ? format : String.format(format, args));
    }

    @Override public ILog getSubLog(String name) { return new TestLog(_name + "/" + name); }
    /**
     * Uses the simple class name of the object, so an object of a class named Sender under
     * "Player" gives "Player/Sender".
     */
    @Override public ILog getSubLog(Object type) { return getSubLog(type.getClass().getSimpleName()); }
    @Override public void verbose(String format, Object... args) { }
    @Override public void debug(String format, Object... args) { }
    @Override public void info(String format, Object... args) { }
    @Override public void warn(String format, Object... args) { print("WARN", format, args); }
    @Override public void error(String format, Object... args) { print("ERROR", format, args); }
    @Override public void verbose(String format, String... args) { }
    @Override public void debug(String format, String... args) { }
    @Override public void info(String format, String... args) { }
    /**
     * The cast hands the strings to print as separate format arguments.
     */
    @Override public void warn(String format, String... args) { print("WARN", format, (Object[]) args); }
    @Override public void error(String format, String... args) { print("ERROR", format, (Object[]) args); }
    /**
     * Printed at ERROR level with the method name and the throwable's toString.
     */
    @Override public void exception(Throwable ex, String methodName) { print("ERROR", "[Method: %s] %s", methodName, ex); }
}

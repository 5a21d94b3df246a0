/*
 * These tests exercise the shell command framework by registering one command that sums two
 * integers and passing argument lists through onShellInput. They check that each reply line ends
 * in "\r\n", that "help" and "commands" give the same three-line listing, and that an unregistered
 * first argument gives an invalid-command message naming every argument. They also check how
 * ColumnResponse pads its columns and how the argument-type helpers judge ints, times and
 * date-times.
 */
package com.torsara.utilities.shellcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ShellCommandTest {

    private static class Add extends ShellExecution {
        @Override
        public String getCommand() {
            return "add";
        }

        @Override
        public String getDescription() {
            return "Adds two numbers";
        }

        @Override
        public List<String> execute(List<Comparable<?>> args) {
            // Index 0 holds the command name itself, so "add 2 3" arrives as three elements and
            // "add 2" as two.
            if (args.size() != 3) {
                return invalidNumberOfArguments(args);
            }
            // isInt checks both operands together, so a single non-Integer such as "x" sends back
            // the unknown-parameters reply.
            if (!isInt(args.get(1), args.get(2))) {
                return unknownParameter(args);
            }
            List<String> response = new ArrayList<>();
            // The casts depend on the isInt check above. No line ending is added here, yet the
            // test expects "5\r\n", so onShellInput must append it.
            response.add(String.valueOf((Integer) args.get(1) + (Integer) args.get(2)));
            return response;
        }
    }

    private static class Commands extends ShellCommandInterface {
        Commands() {
            addCommand(new Add());
        }
    }

    /**
     * Each call builds a fresh Commands, so no registration or state carries over between inputs.
     */
    private static List<String> input(Comparable<?>... args) {
        return new Commands().onShellInput(Arrays.<Comparable<?>>asList(args));
    }

    @Test
    public void commandIsDispatchedToItsExecution() {
        assertEquals(Arrays.asList("5\r\n"), input("add", 2, 3));
        assertEquals(Arrays.asList("Invalid number of arguments, 2 were given. Command given: add 2 \r\n"),
                input("add", 2));
        assertEquals(Arrays.asList("Unknown parameters. Command given: add 2 x \r\n"), input("add", 2, "x"));
    }

    @Test
    public void helpListsTheCommandsAndUnknownCommandsAreInvalid() {
        List<String> help = input("help");
        assertEquals(3, help.size());
        assertTrue(help.get(0).contains("Commands List"));
        assertEquals("add     Adds two numbers\r\n", help.get(1));
        assertTrue(help.get(2).contains("End of List"));
        assertEquals(help, input("commands"));

        assertEquals(Arrays.asList("Invalid command(s) given - arg 0: reboot arg 1: 1 \r\n"), input("reboot", 1));
    }

    @Test
    public void columnsArePaddedToTheirWidestCell() {
        ColumnResponse columns = new ColumnResponse();
        columns.setHeader("Name", "Size");
        columns.addRow("a", 1200);
        columns.addRow("longer", 7);
        columns.setFooter("Total", 1207);

        // Each column is as wide as its widest cell plus two spaces. "longer" (6) makes the first
        // column 8 wide, and "Size"/"1200"/"1207" (4) make the second 6 wide, so each rule line is
        // 14 dashes.
        assertEquals(Arrays.asList(
                "Name    Size  ",
                "--------------",
                "a       1200  ",
                "longer  7     ",
                "--------------",
                "Total   1207  "), columns.getResponse());
    }

    @Test
    public void argumentsAreCheckedForNumbersTimesAndDates() {
        Add add = new Add();
        assertTrue(add.isInt(1, 2));
        assertFalse(add.isInt(1, "2"));
        // A time is expected in hh:mm:ss with AM/PM form, and one failing argument makes the whole
        // check false.
        assertTrue(add.isTime("09:15:00PM"));
        assertFalse(add.isTime("09:15:00PM", "noon"));
        assertTrue(add.isDateTime("2014-12-25 09:15:00AM"));
        assertFalse(add.isDateTime("25/12/2014"));
    }
}

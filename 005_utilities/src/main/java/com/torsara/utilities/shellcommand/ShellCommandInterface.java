/*
 * Routes shell input to registered command objects by the name in the first argument. If no
 * command has that name, "help" or "commands" produce a generated command list, and any other
 * input produces an error line. Each result goes through ShellResponseFormatter before it is
 * returned.
 */
package com.torsara.utilities.shellcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShellCommandInterface implements ShellCommand.ShellCallback {
    /**
     * Keyed by each command's getCommand() name. It is created only on the first addCommand call.
     */
    protected Map<String, ShellExecution> availableCommands;

    @Override
    public List<String> onShellInput(List<Comparable<?>> args) {
        List<String> response;

        // This requires at least one argument. Only a String equal to a registered name can match,
        // so "help" reaches the built-in list only when no command registers that name.
        if (availableCommands.containsKey(args.get(0))) {
            ShellExecution shellExecution = availableCommands.get(args.get(0));
            response = shellExecution.execute(args);
        } else if ("help".equals(args.get(0)) || "commands".equals(args.get(0))) {
            response = generateHelp();
        } else {
            response = invalidCommand(args);
        }

        if (response.isEmpty()) {
            response.add("Command did not return any response.");
        }

        return ShellResponseFormatter.formatResponse(response);
    }

    /**
     * Registering a second command with the same name replaces the first.
     */
    protected void addCommand(ShellExecution command) {
        if (availableCommands == null) {
            availableCommands = new HashMap<>(10);
        }

        availableCommands.put(command.getCommand(), command);
    }

    protected List<String> generateHelp() {
        List<String> response = new ArrayList<>(availableCommands.size() + 2);
        response.add(ShellResponseFormatter.formatSectionHeader("Commands List"));

        int largestCommand = 0;
        for (String command : availableCommands.keySet()) {
            if (command.length() > largestCommand) {
                largestCommand = command.length();
            }
        }
        // Each name column is padded to the longest name plus five characters. For example, if the
        // longest name is 6 characters, "log" is padded to 11 before its description.
        int padding = largestCommand + 5;

        // Lines follow HashMap iteration order, not the order in which commands were registered.
        for (Map.Entry<String, ShellExecution> entry : availableCommands.entrySet()) {
            String command = entry.getKey();
            String description = entry.getValue().getDescription();
            response.add(String.format("%-" + padding + 's', command) + description);
        }
        response.add(ShellResponseFormatter.formatSectionHeader("End of List"));

        return response;
    }

    protected List<String> invalidCommand(List<Comparable<?>> args) {
        List<String> response = new ArrayList<>(1);
        String commandGiven = "";

        int count = 0;
        for (Comparable<?> arg : args) {
            // Arguments 5 and "x" give "arg 0: 5 arg 1: x ", which ends with a trailing space.
            commandGiven += "arg " + count + ": " + arg + ' ';
            count++;
        }

        response.add("Invalid command(s) given - " + commandGiven);
        return response;
    }
}

/*
 * Stand-in for RootTools' Command: a shell command with an id and an optional
 * timeout in milliseconds, whose output, completion or termination is reported
 * to the subclass by the Shell that runs it.
 */
package com.stericson.RootTools.execution;

public abstract class Command {

    final int id;
    final int timeout;
    final String[] command;

    public Command(int id, String... command) {
        this(id, 0, command);
    }

    public Command(int id, int timeout, String... command) {
        this.id = id;
        this.timeout = timeout;
        this.command = command;
    }

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);

    public abstract void commandCompleted(int id, int exitCode);
}

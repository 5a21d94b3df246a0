/*
 * Base for shell commands run as root through RootTools. execute submits the command and blocks
 * until the shell reports completion or termination, or until a subclass's onOutput throws, and
 * then raises CommandException if an error was recorded. Each output line is passed to onOutput
 * until the command is marked done, and later lines are ignored.
 */
package com.torsara.utilities.commands;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

public abstract class RootCommand extends Command {
    private final CountDownLatch _doneLatch;
    private boolean _isDone;
    private String _errorMessage;

    public RootCommand(int id, String command) {
        super(id, command);

        _doneLatch = new CountDownLatch(1);
    }

    public void execute() throws CommandException {
        try {
            // getShell(true) asks for a root shell; if getting it fails or the wait is
            // interrupted, the error is wrapped with the method name.
            RootTools.getShell(true).add(this);
            _doneLatch.await();
        } catch (Exception exception) {
            throw new CommandException(exception, "execute");
        }

        // With no arguments the message is used verbatim, so a % in the shell's reason is not read
        // as a format.
        if(_errorMessage != null)
            throw new CommandException(_errorMessage);
    }

    @Override
    public void commandOutput(int id, String line) {
        if(_isDone)
            return;

        try {
            this.onOutput(line);
        } catch (Exception exception) {
            _errorMessage = exception.getMessage();
            setToDone();
        }
    }

    @Override
    public void commandTerminated(int id, String reason) {
        _errorMessage = reason;
        setToDone();
    }

    @Override
    public void commandCompleted(int id, int errorCode) {
        setToDone();
    }

    private void setToDone() {
        _isDone = true;
        _doneLatch.countDown();
    }

    public abstract void onOutput(String str) throws CommandException;
}

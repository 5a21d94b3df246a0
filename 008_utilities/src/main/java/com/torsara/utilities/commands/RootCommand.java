/*
 * Runs one shell command through a RootTools root shell and blocks the caller until the command
 * finishes. execute adds the command to the shell and waits on a one-count latch, which the
 * completion, termination and output-failure paths release through setToDone. Each output line is
 * passed to the subclass's onOutput. A termination reason, or the message of an exception thrown
 * from onOutput, is kept and rethrown from execute as a CommandException.
 */
package com.torsara.utilities.commands;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

/**
 * Internal utility class that wraps RootTools.Command to make it easier to work with.
 */
public abstract class RootCommand extends Command
{
    private final CountDownLatch _doneLatch;
    private boolean _isDone;
    private String _errorMessage;

    public RootCommand(int id, String command)
    {
        super(id, new String[]{ command });
        _doneLatch = new CountDownLatch(1);
    }

    public RootCommand(int id, int timeout, String command)
    {
        super(id, timeout, new String[]{ command });
        _doneLatch = new CountDownLatch(1);
    }

    public void execute() throws CommandException
    {
        try
        {
            RootTools.getShell(true).add(this);
            _doneLatch.await();
        }
        catch (Exception e)
        {
            throw new CommandException(e, "execute");
        }

        // A non-zero exit code passed to commandCompleted is not raised as an error here; only a
        // termination reason or an onOutput failure is.
        if (this._errorMessage != null) throw new CommandException(this._errorMessage);
    }

    @Override
    public void commandOutput(int id, String line)
    {
        // Once the command is marked done, any further lines are dropped, so onOutput is not
        // called again after it has failed.
        if (this._isDone) return;

        try
        {
            this.onOutput(line);
        }
        catch (Exception e)
        {
            this._errorMessage = e.getMessage();
            this.setToDone();
        }
    }

    @Override
    public void commandTerminated(int id, String reason)
    {
        this._errorMessage = reason;
        this.setToDone();
    }

    @Override
    public void commandCompleted(int id, int errorCode)
    {
        this.setToDone();
    }

    private void setToDone()
    {
        this._isDone = true;
        this._doneLatch.countDown();
    }

    public abstract void onOutput(String line) throws CommandException;
}

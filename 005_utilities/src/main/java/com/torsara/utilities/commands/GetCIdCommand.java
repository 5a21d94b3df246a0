/*
 * Runs "cat /sys/block/mmcblk0/device/cid" as a RootTools shell command and lets another thread
 * block until the shell reports how it ended. Output lines are stored as they arrive.
 * commandCompleted or commandTerminated then releases the one-count latch that waitForCompletion
 * waits on, and after that the getters hold the outcome. The class only gathers results, so the
 * caller has to submit it to a shell.
 */
package com.torsara.utilities.commands;

import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

public class GetCIdCommand extends Command {
    private boolean _isSuccess;
    private String _result;
    private String _errorMessage;
    private final CountDownLatch _latch;

    public GetCIdCommand() {
        super(0, new String[] { "cat /sys/block/mmcblk0/device/cid" });
        _latch = new CountDownLatch(1);
    }

    // this method will be called continuously with output returned by Android's shell
    @Override
    public void commandOutput(int id, String line) {
        // we expect a single line in the output and it is the cid
        _result = line;
    }

    @Override
    public void commandTerminated(int id, String errorMessage) {
        // Termination always counts as failure, even if a line was already captured.
        _isSuccess = false;
        _errorMessage = errorMessage;
        _latch.countDown();
    }

    @Override
    public void commandCompleted(int id, int errorCode) {
        // Success only means that at least one output line arrived; errorCode is not consulted.
        _isSuccess = _result != null;
        _latch.countDown();
    }

    public boolean waitForCompletion() {
        try {
            _latch.await();
            return true;
        } catch(Exception exception) {
            return false;
        }
    }

    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public String getResult() {
        return _result;
    }
}

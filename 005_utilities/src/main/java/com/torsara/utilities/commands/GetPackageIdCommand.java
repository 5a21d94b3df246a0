package com.torsara.utilities.commands;

import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

public class GetPackageIdCommand extends Command {
    private boolean _isSuccess;
    private String _result;
    private String _errorMessage;
    private final CountDownLatch _latch;
    private final String _packageName;

    public GetPackageIdCommand(String packageName) {
        // The package name is quoted so it reaches grep as one literal pattern, not as shell
        // syntax.
        super(0, new String[] { "ps | grep " + shellQuote(packageName) });
        _latch = new CountDownLatch(1);
        _packageName = packageName;
    }

    // wraps the value in single quotes so the shell treats it as one literal argument
    private static String shellQuote(String value) {
        // Each embedded quote becomes '\'' (close, escaped quote, reopen), e.g. a'b gives
        // 'a'\''b'. A null name becomes the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    // this method will be called continuously with output returned by Android's shell
    @Override
    public void commandOutput(int id, String line) {
        // the second column of the ps output is the process id, the last one the process name
        String[] temp = line.split("\\s+");
        // grep also matches names that only contain the package, so the last column must equal it
        // exactly. If several lines match, the last one wins.
        if (temp.length > 1 && temp[temp.length - 1].equals(_packageName))
            _result = temp[1];
    }

    @Override
    public void commandTerminated(int id, String errorMessage) {
        _isSuccess = false;
        _errorMessage = errorMessage;
        _latch.countDown();
    }

    @Override
    public void commandCompleted(int id, int errorCode) {
        // Succeeds only when some line's last column matched the package name.
        _isSuccess = _result != null;
        _latch.countDown();
    }

    public boolean waitForCompletion() {
        try {
            _latch.await();
            return true;
        } catch (Exception exception) {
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

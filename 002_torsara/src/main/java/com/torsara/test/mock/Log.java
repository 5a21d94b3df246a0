/*
 * Writes log lines through the libGDX application log under one fixed tag prefix joined with the
 * level's toString(). All overloads end in the shared static log method, and sub-logs are this
 * same instance, so their names never appear.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

public class Log implements ILog {

    private final static String TAG = "SignwaveTest";
    
    @Override
    public ILog getSubLog(String name) {
        return this;
    }

    @Override
    public ILog getSubLog(Object type) {
        return this;
    }

    public void verbose(String format, Object... args) {
        log(LogLevel.Verbose, format, args);
    }

    public void debug(String format, Object... args) {
        log(LogLevel.Debug, format, args);
    }

    public void info(String format, Object... args) {
        log(LogLevel.Info, format, args);
    }

    public void warn(String format, Object... args) {
        log(LogLevel.Warning, format, args);
    }

    public void error(String format, Object... args) {
        log(LogLevel.Error, format, args);
    }

    @Override
    public void verbose(String format, String... args) {
        // The cast passes the String array as the varargs array itself, so each string fills one
        // format specifier.
        log(LogLevel.Verbose, format, (Object[]) args);
    }

    @Override
    public void debug(String format, String... args) {
        log(LogLevel.Debug, format, (Object[]) args);
    }

    @Override
    public void info(String format, String... args) {
        log(LogLevel.Info, format, (Object[]) args);
    }

    @Override
    public void warn(String format, String... args) {
        log(LogLevel.Warning, format, (Object[]) args);
    }

    @Override
    public void error(String format, String... args) {
        log(LogLevel.Error, format, (Object[]) args);
    }

    @Override
    public void exception(Throwable throwable, String message) {
        // The message is used as the format string and the extra empty argument is ignored by
        // String.format; the stack trace goes to standard error.
        log(LogLevel.Error, message, "");
        throwable.printStackTrace();
    }

    private static void log(LogLevel logLevel, String format, Object... args) {
        // Messages are dropped when no libGDX application is running.
        if (Gdx.app != null) {
            Gdx.app.log(String.format("%s/%s", TAG, logLevel.toString()), String.format(format, args));
        }
    }
}

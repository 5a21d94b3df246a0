/*
 * Writes formatted messages to the Android system log and drops any message whose level is
 * disabled. Each message is tagged with the application name and a sub-log name. Every public
 * logging method goes through a formatting step that builds the text, then a writing step that
 * checks the enabled set, prefixes the level and picks the matching Log call. Sub-logs made by
 * getSubLog share the parent's enabled-level set, so enabling or disabling a level on any of them
 * changes it for all. All levels start enabled.
 */
package com.torsara.utilities.logging;

import android.util.Log;

import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.EnumSet;

public class AndroidLog implements ILog {

    private final String _appName;
    private final String _name;
    /**
     * Shared by reference with every sub-log, so all reads and changes synchronize on the set
     * itself.
     */
    private final EnumSet<LogLevel> _levels;

    public AndroidLog(String appName) {
        // The root tag is the app name plus "/Main", e.g. appName "Player" gives tag
        // "Player/Main".
        this(appName, "Main", EnumSet.allOf(LogLevel.class));
    }

    private AndroidLog(String appName, String name, EnumSet<LogLevel> levels) {
        _appName = appName;
        _name = name;
        _levels = levels;
    }

    public boolean isEnabled(LogLevel level) {
        synchronized (_levels) {
            return _levels.contains(level);
        }
    }

    public void enable(LogLevel level) {
        synchronized (_levels) {
            _levels.add(level);
        }
    }

    public void disable(LogLevel level) {
        synchronized (_levels) {
            _levels.remove(level);
        }
    }

    private void log(LogLevel level, String format, Object... args) {
        if (format == null) {
            return;
        }

        String message;
        // With no arguments the format is written verbatim, so a lone '%' in the text is not read
        // as a format specifier.
        if (args == null || args.length == 0) {
            message = format;
        } else {
            try {
                message = String.format(format, args);
            } catch (IllegalArgumentException ex) {
                // A format that does not match its arguments, e.g. "%d" given a string, is logged
                // at Error with the original format and the formatter's message instead of
                // throwing.
                level = LogLevel.Error;
                message = String.format("Error in log '%s'. %s", format, ex.getMessage());
            }
        }

        // Three String arguments select the fixed-arity overload below rather than this varargs
        // one, because Java prefers non-varargs methods.
        log(level, message, getFullName());
    }

    private void log(LogLevel level, String message, String tag) {
        // The level checked here may already have been promoted to Error by the formatting step.
        if (!isEnabled(level)) {
            return;
        }

        message = String.format("[%s] %s", level, message);

        // A level with no case here writes nothing.
        switch (level) {
            case Verbose:
                Log.v(tag, message);
                break;
            case Debug:
                Log.d(tag, message);
                break;
            case Info:
                Log.i(tag, message);
                break;
            case Warning:
                Log.w(tag, message);
                break;
            case Error:
                Log.e(tag, message);
                break;
        }
    }

    private String getFullName() {
        return String.format("%s/%s", _appName, _name);
    }

    public ILog getSubLog(String name) {
        return new AndroidLog(_appName, name, _levels);
    }

    @Override
    public ILog getSubLog(Object type) {
        // Uses the runtime simple class name, so getSubLog(this) inside RabbitChannel yields the
        // tag "<app>/RabbitChannel".
        return getSubLog(type.getClass().getSimpleName());
    }

    public void verbose(String format, Object... args) {
        log(LogLevel.Verbose, format, args);
    }

    @Override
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
        // The cast hands the String array over as the argument array itself.
        log(LogLevel.Verbose, format, (Object[])args);
    }

    @Override
    public void debug(String format, String... args) {
        log(LogLevel.Debug, format, (Object[])args);
    }

    @Override
    public void info(String format, String... args) {
        log(LogLevel.Info, format, (Object[])args);
    }

    @Override
    public void warn(String format, String... args) {
        log(LogLevel.Warning, format, (Object[])args);
    }

    @Override
    public void error(String format, String... args) {
        log(LogLevel.Error, format, (Object[])args);
    }

    @Override
    public void exception(Throwable ex, String methodName) {
        // A null message becomes empty so the text does not read "null"; the full stack trace
        // follows it.
        String message = ex.getMessage();
        if (message == null) message = "";
        error("[Method: %s] %s %s", methodName, message, getStackTrace(ex));
    }

    private static String getStackTrace(Throwable throwable){
        StringWriter sw = new StringWriter();
        // printStackTrace fills the in-memory writer, whose buffer comes back as one multi-line
        // string.
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
}

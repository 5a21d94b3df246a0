/*
 * Exception for command failures whose message is formatted only when arguments are given, or
 * which wraps a cause as "[Method: name] cause message".
 */
package com.torsara.utilities.commands;

public class CommandException extends Exception {
    public CommandException(String format, Object... args) {
        super(args.length != 0 ? String.format(format, args) : format);
    }

    public CommandException(Throwable innerException, String methodName) {
        super(String.format("[Method: %s] %s", methodName, innerException.getMessage()), innerException);
    }
}

/*
 * Messaging failure whose message is formatted only when arguments are passed, or which wraps a
 * cause as "[Method: name] cause message".
 */
package com.torsara.utilities.messaging;

public class MessagingException extends Exception {
    public MessagingException(String format, Object... args) {
        super(args.length != 0 ? String.format(format, args) : format);
    }

    public MessagingException(Throwable innerException, String methodName) {
        super(String.format("[Method: %s] %s", methodName, innerException.getMessage()), innerException);
    }
}

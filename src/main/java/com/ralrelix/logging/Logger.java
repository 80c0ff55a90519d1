/*
 * Each level method forwards to write with its Android priority. write fills each "{}" left to
 * right from the arguments, e.g. ("sent {} of {}", 3, 5) gives "sent 3 of 5"; placeholders left
 * over when the arguments run out stay as written, and surplus arguments are dropped unless the
 * last is a Throwable, whose stack trace goes on a new line.
 */
package com.ralrelix.logging;

import android.util.Log;

/**
 * A named logger writing through android.util.Log. Messages take "{}" placeholders, filled from the
 * arguments in order; a Throwable left over as the last argument is printed after the message.
 */
public class Logger {

    private final String name;

    public Logger(String name) {
        this.name = name;
    }

    public void debug(String format, Object... args) {
        write(Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        write(Log.WARN, format, args);
    }

    public void error(String format, Object... args) {
        write(Log.ERROR, format, args);
    }

    /**
     * The throwable is a single argument here, so a "{}" in the message consumes it as text and no
     * trace is printed.
     */
    public void log(String message, Throwable throwable) {
        write(Log.ERROR, message, throwable);
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(name, Log.DEBUG);
    }

    public boolean isEnabled() {
        return Log.isLoggable(name, Log.ERROR);
    }

    private void write(int priority, String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int used = 0;
        int from = 0;
        String message = String.valueOf(format);
        for (int at = message.indexOf("{}"); at >= 0 && used < args.length; at = message.indexOf("{}", from)) {
            text.append(message, from, at).append(args[used++]);
            from = at + 2;
        }
        text.append(message.substring(from));
        if (used < args.length && args[args.length - 1] instanceof Throwable) {
            text.append('\n').append(Log.getStackTraceString((Throwable) args[args.length - 1]));
        }
        Log.println(priority, name, text.toString());
    }
}

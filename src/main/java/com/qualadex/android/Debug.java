package com.qualadex.android;

import android.util.Log;

/**
 * Logging facade. Each call is tagged with the calling class and method, so that a bare
 * {@code Debug.v()} traces the method it stands in. When the first argument is a String
 * and more follow, it is a {@link String#format} pattern; otherwise the arguments are
 * joined with spaces.
 */
public final class Debug {

    private static final String TAG = "Qualadex";

    private Debug() {
    }

    /**
     * Verbose trace of the calling method with the given arguments.
     */
    public static void v(Object... args) {
        log(Log.VERBOSE, args);
    }

    /**
     * Warning with the given message or exception.
     */
    public static void w(Object... args) {
        log(Log.WARN, args);
    }

    /**
     * Error with the given message or exception.
     */
    public static void e(Object... args) {
        log(Log.ERROR, args);
    }

    private static void log(int priority, Object... args) {
        if (priority < Log.WARN && !Log.isLoggable(TAG, priority)) {
            return;
        }
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        StringBuilder message = new StringBuilder(className.substring(className.lastIndexOf('.') + 1))
                .append('.').append(caller.getMethodName()).append("()");
        Throwable throwable = null;
        if (args.length > 1 && args[0] instanceof String) {
            try {
                message.append(' ').append(String.format((String) args[0],
                        java.util.Arrays.copyOfRange(args, 1, args.length)));
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        throwable = (Throwable) arg;
                    }
                }
                args = new Object[0];
            } catch (java.util.IllegalFormatException ignored) {
                // not a pattern: the arguments are joined below
            }
        }
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                throwable = (Throwable) arg;
            }
            message.append(' ').append(arg);
        }
        Log.println(priority, TAG, throwable == null ? message.toString()
                : message + "\n" + Log.getStackTraceString(throwable));
    }
}

// Stand-in for the PDF SDK's log (com.pspdfkit.utils.PdfLog): loggers that the program adds
// receive what is logged through it.
package com.pspdfkit.utils;

import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PdfLog {
    private PdfLog() {}

    public interface Logger {
        void log(int priority, String tag, String message, Throwable throwable);

        default boolean isLogged(int priority, String tag) {
            return priority >= Log.INFO;
        }
    }

    private static final List<Logger> loggers = new CopyOnWriteArrayList<>();

    public static void addLogger(Logger logger) {
        loggers.add(logger);
    }

    public static void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, null, message, args);
    }

    private static void log(int priority, String tag, Throwable throwable, String message, Object... args) {
        String text = args.length == 0 ? message : String.format(message, args);
        for (Logger logger : loggers)
            if (logger.isLogged(priority, tag)) logger.log(priority, tag, text, throwable);
    }
}

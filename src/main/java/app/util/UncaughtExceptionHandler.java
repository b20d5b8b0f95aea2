package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's default handler for exceptions no code caught: the exception and its stack trace go
 * to the app log, then the handler that was in place before takes over (so the app still stops as
 * Android would stop it).
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        previousHandler = current instanceof UncaughtExceptionHandler ? ((UncaughtExceptionHandler) current).previousHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            FileLogger.writeTaggedLog("Uncaught exception in thread " + thread.getName() + ": " + trace,
                    UncaughtExceptionHandler.class.getSimpleName(), 1, "ERROR");
        } catch (Throwable logFailure) {
            Log.e("xnapppresales", "Uncaught exception", throwable);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}

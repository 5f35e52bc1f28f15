/*
 * Singleton default handler for uncaught exceptions. init stores the application context and
 * installs this handler, keeping the previous one. On a crash it writes the stack trace to a
 * timestamped file in CrashUtil.crashDir and then delegates, so the usual crash handling still
 * runs.
 */
package com.app.devlib.util;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;

/**
 * 未捕获的异常写入崩溃日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // Stops a repeated init from storing this handler as its own delegate, which would recurse
        // on every crash.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A millisecond timestamp keeps file names apart across crashes. Write errors are
        // swallowed so that delegation still happens.
        try (PrintWriter writer = new PrintWriter(new File(CrashUtil.crashDir(context), "crash_" + System.currentTimeMillis() + ".log"))) {
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}

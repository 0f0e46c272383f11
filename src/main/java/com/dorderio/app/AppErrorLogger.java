/*
 * Wraps a message and its cause in one new Exception and hands it to LogsKt.reportException.
 */
package com.dorderio.app;

import com.dorderio.core.util.LogsKt;

public final class AppErrorLogger {
    public static void logException(String str, Throwable th) {
        LogsKt.reportException(new Exception(str, th));
    }
}

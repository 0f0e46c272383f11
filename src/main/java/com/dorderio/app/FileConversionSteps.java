package com.dorderio.app;

/**
 * The download and file name steps of FileConversionActivity's handleFile, as its Java lambdas
 * (FileConversionCallFunction, FileConversionTextFunction) call them.
 */
final class FileConversionSteps {
    private FileConversionSteps() {
    }

    static Object handleCall(FileConversionActivity activity, okhttp3.Call call) {
        FileConversionHandleFileKt.showDownloadProgress(activity, call);
        return kotlin.Unit.INSTANCE;
    }

    static Object handleText(FileConversionActivity activity, String name) {
        FileConversionHandleFileKt.showFetchingFile(activity, name);
        return kotlin.Unit.INSTANCE;
    }
}

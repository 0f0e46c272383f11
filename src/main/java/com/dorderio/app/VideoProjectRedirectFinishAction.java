/*
 * Keeps a VideoProjectRedirectActivity from construction and finishes it each time it is invoked
 * as a no-argument Kotlin function, then returns Unit to the caller.
 */
package com.dorderio.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class VideoProjectRedirectFinishAction implements Function0 {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectRedirectFinishAction(VideoProjectRedirectActivity videoProjectRedirectActivity) {
        this.activity = videoProjectRedirectActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}

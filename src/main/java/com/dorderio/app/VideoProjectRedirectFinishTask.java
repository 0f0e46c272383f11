/*
 * Holds one VideoProjectRedirectActivity and finishes that same activity each time it is invoked
 * as a no-argument Kotlin function, returning Unit afterwards.
 */
package com.dorderio.app;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class VideoProjectRedirectFinishTask implements Function0 {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectRedirectFinishTask(VideoProjectRedirectActivity videoProjectRedirectActivity) {
        this.activity = videoProjectRedirectActivity;
    }

    @Override
    public final Object invoke() {
        this.activity.finish();
        return Unit.INSTANCE;
    }
}

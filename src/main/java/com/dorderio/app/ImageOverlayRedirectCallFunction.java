package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class ImageOverlayRedirectCallFunction implements Function2 {
    public ImageOverlayRedirectCallFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Expects the activity first and an OkHttp Call second; other types fail the cast at
        // runtime.
        return com.dorderio.app.ImageOverlayRedirectActivity.handleCall((com.dorderio.app.ImageOverlayRedirectActivity) obj, (okhttp3.Call) obj2);
    }

    public ImageOverlayRedirectCallFunction(int i) {
    }
}

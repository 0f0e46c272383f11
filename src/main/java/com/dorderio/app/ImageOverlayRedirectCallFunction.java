/*
 * Adapts a two-argument Kotlin function to the static ImageOverlayRedirectActivity.handleCall,
 * casting the first argument to that activity and the second to an OkHttp Call.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class ImageOverlayRedirectCallFunction implements Function2 {
    public ImageOverlayRedirectCallFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object call) {
        return com.dorderio.app.ImageOverlayRedirectActivity.handleCall((com.dorderio.app.ImageOverlayRedirectActivity) activity, (okhttp3.Call) call);
    }

    public ImageOverlayRedirectCallFunction(int i) {
    }
}

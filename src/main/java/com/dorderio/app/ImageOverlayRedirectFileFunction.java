package com.dorderio.app;

import kotlin.jvm.functions.Function3;

public final class ImageOverlayRedirectFileFunction implements Function3 {
    public ImageOverlayRedirectFileFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Argument order is activity, File, String; swapping the last two fails the cast at
        // runtime.
        return com.dorderio.app.ImageOverlayRedirectActivity.handleFile((com.dorderio.app.ImageOverlayRedirectActivity) obj, (java.io.File) obj2, (String) obj3);
    }

    public ImageOverlayRedirectFileFunction(int i) {
    }
}

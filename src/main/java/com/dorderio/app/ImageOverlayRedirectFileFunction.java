/*
 * Adapts a three-argument Kotlin function to the static ImageOverlayRedirectActivity.handleFile,
 * casting its arguments to that activity, a java.io.File and a String, in that order.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function3;

public final class ImageOverlayRedirectFileFunction implements Function3 {
    public ImageOverlayRedirectFileFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object file, Object name) {
        return com.dorderio.app.ImageOverlayRedirectActivity.handleFile((com.dorderio.app.ImageOverlayRedirectActivity) activity, (java.io.File) file, (String) name);
    }

    public ImageOverlayRedirectFileFunction(int i) {
    }
}

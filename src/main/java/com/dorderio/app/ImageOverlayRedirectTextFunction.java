/*
 * Adapts a two-argument Kotlin function to the static ImageOverlayRedirectActivity.handleText,
 * casting the first argument to that activity and the second to a String.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function2;

public final class ImageOverlayRedirectTextFunction implements Function2 {
    public ImageOverlayRedirectTextFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object name) {
        return com.dorderio.app.ImageOverlayRedirectActivity.handleText((com.dorderio.app.ImageOverlayRedirectActivity) activity, (String) name);
    }

    public ImageOverlayRedirectTextFunction(int i) {
    }
}

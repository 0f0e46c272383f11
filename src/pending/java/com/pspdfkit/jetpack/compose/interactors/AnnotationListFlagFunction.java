/*
 * Forwards a List and a Boolean to DefaultListeners.onAnnotationListChanged and returns that
 * call's result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import java.util.List;

import le.o_2;

public final class AnnotationListFlagFunction implements o_2 {
    public AnnotationListFlagFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The List cast is raw, so its element type is not checked here.
        return DefaultListeners.onAnnotationListChanged((List) obj, (Boolean) obj2);
    }

    public AnnotationListFlagFunction(int i) {}
}

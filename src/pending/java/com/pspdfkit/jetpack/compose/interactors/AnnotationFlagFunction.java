/*
 * Forwards an Annotation and a Boolean to DefaultListeners.onAnnotationSelected and returns that
 * call's result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.annotations.Annotation;

import le.o_2;

public final class AnnotationFlagFunction implements o_2 {
    public AnnotationFlagFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // An argument of another type fails its cast with ClassCastException.
        return DefaultListeners.onAnnotationSelected((Annotation) obj, (Boolean) obj2);
    }

    public AnnotationFlagFunction(int i) {}
}

/*
 * Forwards an AnnotationSelectionController, an Annotation and a Boolean, in that order, to
 * DefaultListeners.onPrepareAnnotationSelection and returns its result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

import le.p;

public final class AnnotationSelectionBooleanFunction implements p {
    public AnnotationSelectionBooleanFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Argument positions must match this order, or a cast throws ClassCastException.
        return DefaultListeners.onPrepareAnnotationSelection((AnnotationSelectionController) obj, (Annotation) obj2, (Boolean) obj3);
    }

    public AnnotationSelectionBooleanFunction(int i) {}
}

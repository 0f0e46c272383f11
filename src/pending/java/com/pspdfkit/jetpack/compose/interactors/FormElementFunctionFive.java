/*
 * Kotlin Function1 that casts its argument to FormElement and returns the result of
 * DefaultListeners.onFormElementValidationSuccess.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import kotlin.jvm.functions.Function1;

public final class FormElementFunctionFive implements Function1 {
    public FormElementFunctionFive() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-FormElement argument throws ClassCastException here.
        return DefaultListeners.onFormElementValidationSuccess((FormElement) p02);
    }

    public FormElementFunctionFive(int i) {}
}

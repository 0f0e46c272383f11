/*
 * Kotlin Function1 that casts its argument to FormElement and returns the result of
 * DefaultListeners.onFormElementUpdated.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import kotlin.jvm.functions.Function1;

public final class FormElementFunctionFour implements Function1 {
    public FormElementFunctionFour() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-FormElement argument throws ClassCastException here.
        return DefaultListeners.onFormElementUpdated((FormElement) p02);
    }

    public FormElementFunctionFour(int i) {}
}

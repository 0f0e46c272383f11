/*
 * Kotlin Function1 that casts its argument to FormElement and returns the result of
 * DefaultListeners.onFormElementClicked.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import kotlin.jvm.functions.Function1;

public final class FormElementFunctionThree implements Function1 {
    public FormElementFunctionThree() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-FormElement argument throws ClassCastException here.
        return DefaultListeners.onFormElementClicked((FormElement) p02);
    }

    public FormElementFunctionThree(int i) {}
}

/*
 * Kotlin Function1 that casts its argument to FormElement and returns the result of
 * DefaultListeners.onFormElementSelected.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import kotlin.jvm.functions.Function1;

public final class FormElementFunctionOne implements Function1 {
    public FormElementFunctionOne() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // A non-FormElement argument throws ClassCastException here.
        return DefaultListeners.onFormElementSelected((FormElement) p02);
    }

    public FormElementFunctionOne(int i) {}
}

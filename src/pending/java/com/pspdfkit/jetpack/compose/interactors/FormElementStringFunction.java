/*
 * Forwards a FormElement and a String to DefaultListeners.onFormElementValidationFailed and
 * returns that call's result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import le.o_2;

public final class FormElementStringFunction implements o_2 {
    public FormElementStringFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Wrong argument types throw ClassCastException.
        return DefaultListeners.onFormElementValidationFailed((FormElement) obj, (String) obj2);
    }

    public FormElementStringFunction(int i) {}
}

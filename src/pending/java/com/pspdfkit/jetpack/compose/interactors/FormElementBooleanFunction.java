/*
 * Forwards a FormElement and a Boolean to DefaultListeners.onFormElementStateChanged and returns
 * that call's result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.forms.FormElement;

import le.o_2;

public final class FormElementBooleanFunction implements o_2 {
    public FormElementBooleanFunction() {}

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Wrong argument types throw ClassCastException.
        return DefaultListeners.onFormElementStateChanged((FormElement) obj, (Boolean) obj2);
    }

    public FormElementBooleanFunction(int i) {}
}

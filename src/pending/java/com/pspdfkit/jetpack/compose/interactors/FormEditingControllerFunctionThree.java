/*
 * Kotlin Function1 that casts its argument to FormEditingController and returns the result of
 * DefaultListeners.onEnterFormElementEditingMode.
 */
package com.pspdfkit.jetpack.compose.interactors;

import com.pspdfkit.ui.special_mode.controller.FormEditingController;

import kotlin.jvm.functions.Function1;

public final class FormEditingControllerFunctionThree implements Function1 {
    public FormEditingControllerFunctionThree() {}

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p02) {
        // An argument that is not a FormEditingController throws ClassCastException before the
        // listener runs.
        return DefaultListeners.onEnterFormElementEditingMode((FormEditingController) p02);
    }

    public FormEditingControllerFunctionThree(int i) {}
}

/*
 * Calls DefaultListeners.onDocumentClick with no arguments and returns its result.
 */
package com.pspdfkit.jetpack.compose.interactors;

import le.a_2;

public final class NoArgFunction implements a_2 {
    public NoArgFunction() {}

    @Override
    public final Object invoke() {
        return DefaultListeners.onDocumentClick();
    }

    public NoArgFunction(int i) {}
}

/*
 * Completion action for form field cache preparation; running it calls
 * SignatureAnnotationModeHandler.runNoop, and neither constructor stores anything.
 */
package com.pspdfkit.internal.views.page.handler;

import io.reactivex.rxjava3.functions.Action;

public final class SignatureInitRunnable implements Action {
    public SignatureInitRunnable() {}

    @Override
    public final void run() {
        SignatureAnnotationModeHandler.runNoop();
    }

    public SignatureInitRunnable(int i) {}
}

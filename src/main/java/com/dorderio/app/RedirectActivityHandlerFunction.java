package com.dorderio.app;

import kotlin.jvm.functions.Function1;

public final class RedirectActivityHandlerFunction implements Function1 {
    public RedirectActivityHandlerFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // The cast is to the base Activity type, so any Activity is accepted here.
        return com.dorderio.app.RedirectActivity.handleActivity((android.app.Activity) obj);
    }

    public RedirectActivityHandlerFunction(int i) {
    }
}

/*
 * Each constant matches a purchase whose numeric state equals its declaration position, so
 * reordering the constants changes which purchases match.
 */
package com.dorderio.app.utilities;

import com.android.vending.Purchase;

public enum PaymentState {
    PENDING,
    RECEIVED,
    TRIAL;

    public final boolean matches(Purchase purchase) {
        return purchase.state == PaymentState.this.ordinal();
    }
}

package com.dorderio.app.utilities;

import com.billing.model.PurchaseRecord;

public enum PaymentState {
    PENDING,
    RECEIVED,
    TRIAL;

    public final boolean matches(PurchaseRecord purchase) {
        // Compares against declaration order, so reordering these constants changes which
        // purchases match.
        return purchase.state == PaymentState.this.ordinal();
    }
}

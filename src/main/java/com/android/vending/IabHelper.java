package com.android.vending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The in-app billing helper: connects to the store ([startSetup]), queries the user's purchases
 * and the products' details ([queryInventoryAsync]) and buys a subscription
 * ([launchSubscriptionPurchaseFlow]). Answers come back on the main thread. The store is reached
 * through [store]; see NoStore.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;

    /** The store that billing talks to. */
    public interface Store {
        /** Connects for the app of [context]; the answer says whether billing can be used. */
        IabResult connect(Context context, String publicKey);

        /** The user's purchases and, when [skus] is given, those products' details. */
        Inventory queryInventory(List<String> skus) throws IabException;

        /** Buys [sku] (replacing [oldSkus]); the purchase is null unless the answer is a success. */
        void purchase(Activity activity, String sku, List<String> oldSkus, OnIabPurchaseFinishedListener listener);
    }

    /** The store of this device. */
    public static Store store = new NoStore();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        /** [inventory] is null when the query failed. */
        void onQueryInventoryFinished(Inventory inventory);
    }

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public boolean isSetupDone() { return setupDone; }

    public boolean isDisposed() { return disposed; }

    /** Connects to the store; [listener] hears whether billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of");
        if (setupDone) throw new IllegalStateException("IabHelper is already set up");
        final IabResult result = store.connect(context, publicKey);
        setupDone = result.isSuccess();
        handler.post(() -> { if (listener != null) listener.onIabSetupFinished(result); });
    }

    /** Disconnects; the helper can't be used again. */
    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /** A store's answer to a purchase comes back through the activity, and is handled where it is sent. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IabHelper is not set up");
        new Thread(() -> {
            Inventory inventory;
            try {
                inventory = store.queryInventory(querySkuDetails ? moreSkus : null);
            } catch (IabException e) {
                inventory = null;
            }
            final Inventory found = inventory;
            handler.post(() -> listener.onQueryInventoryFinished(found));
        }).start();
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, List<String> oldSkus, OnIabPurchaseFinishedListener listener) {
        if (!setupDone) throw new IllegalStateException("IabHelper is not set up");
        store.purchase(activity, sku, oldSkus, (result, info) -> handler.post(() -> listener.onIabPurchaseFinished(result, info)));
    }
}

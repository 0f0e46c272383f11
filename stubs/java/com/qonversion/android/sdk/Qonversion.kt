// Stand-in for the Qonversion SDK (not served): billing analytics that answers unpaid. Only the members the app calls.
package com.qonversion.android.sdk

/** The Qonversion entry point: set up once with [initialize], then reached through [shared]. */
interface Qonversion {
    /** Hands the store's purchase history to Qonversion; the stand-in has none to hand. */
    fun syncHistoricalData()

    /** Buys the product of [purchaseModel]; the stand-in can take no payment and answers with an error. */
    fun purchase(context: android.app.Activity, purchaseModel: com.qonversion.android.sdk.dto.QPurchaseModel,
                 callback: com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback)

    companion object {
        private var instance: Qonversion? = null

        /** The instance set up by [initialize]. */
        val shared: Qonversion
            get() = instance ?: throw IllegalStateException("Qonversion has not been initialized")

        /** Sets Qonversion up with [config] and returns the shared instance. */
        fun initialize(config: QonversionConfig): Qonversion =
            UnpaidQonversion(config).also { instance = it }

        /** [shared] under its other name. */
        val sharedInstance: Qonversion get() = shared
    }
}

/** The stand-in's instance: it knows of no purchase. */
private class UnpaidQonversion(val config: QonversionConfig) : Qonversion {
    override fun syncHistoricalData() {}

    override fun purchase(context: android.app.Activity, purchaseModel: com.qonversion.android.sdk.dto.QPurchaseModel,
                          callback: com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback) {
        callback.onError(com.qonversion.android.sdk.dto.QonversionError(
            com.qonversion.android.sdk.dto.QonversionErrorCode.BillingUnavailable,
            "No payment can be taken: ${purchaseModel.productId} was not bought"))
    }
}

// Stand-in for Stripe's GooglePayJsonFactory (com.stripe.android:payments-core), which can't be had
// here: it builds the JSON requests of the Google Pay API (version 2) that the app calls for.
package com.stripe.android

import org.json.JSONArray
import org.json.JSONObject

/** Builds Google Pay's requests for cards that Stripe takes, as [googlePayConfig] tokenizes them. */
class GooglePayJsonFactory(
    private val googlePayConfig: GooglePayConfig,
    private val isJcbEnabled: Boolean = false
) {
    data class BillingAddressParameters(
        val isRequired: Boolean = false,
        val format: Format = Format.Min,
        val isPhoneNumberRequired: Boolean = false
    ) {
        enum class Format(val code: String) { Min("MIN"), Full("FULL") }
    }

    /**
     * This stub only uppercases allowedCountryCodes when it builds the request. Stripe's class
     * checks them in its constructor against Locale's ISO country codes and throws
     * IllegalArgumentException for any code that is not one.
     */
    data class ShippingAddressParameters(
        val isRequired: Boolean = false,
        val allowedCountryCodes: Set<String> = emptySet(),
        val phoneNumberRequired: Boolean = false
    )

    data class MerchantInfo(val merchantName: String? = null)

    data class TransactionInfo(
        val currencyCode: String,
        val totalPriceStatus: TotalPriceStatus,
        val countryCode: String? = null,
        val transactionId: String? = null,
        val totalPrice: Int? = null,
        val totalPriceLabel: String? = null,
        val checkoutOption: CheckoutOption? = null
    ) {
        enum class TotalPriceStatus(val code: String) {
            NotCurrentlyKnown("NOT_CURRENTLY_KNOWN"), Estimated("ESTIMATED"), Final("FINAL")
        }

        enum class CheckoutOption(val code: String) {
            Default("DEFAULT"), CompleteImmediatePurchase("COMPLETE_IMMEDIATE_PURCHASE")
        }
    }

    /** The request that asks whether the device can pay by card with Google Pay. */
    fun createIsReadyToPayRequest(billingAddressParameters: BillingAddressParameters? = null): JSONObject =
        baseRequest().put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(billingAddressParameters)))

    /** The request of a payment of [transactionInfo]; prices are in the currency's minor units. */
    fun createPaymentDataRequest(
        transactionInfo: TransactionInfo,
        billingAddressParameters: BillingAddressParameters? = null,
        shippingAddressParameters: ShippingAddressParameters? = null,
        isEmailRequired: Boolean = false,
        merchantInfo: MerchantInfo? = null
    ): JSONObject {
        val request = baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(billingAddressParameters)))
            .put("transactionInfo", transactionInfoJson(transactionInfo))
            .put("emailRequired", isEmailRequired)
        if (shippingAddressParameters?.isRequired == true) {
            request.put("shippingAddressRequired", true)
                .put(
                    "shippingAddressParameters", JSONObject()
                        .put("allowedCountryCodes", JSONArray(shippingAddressParameters.allowedCountryCodes.map { it.uppercase() }))
                        .put("phoneNumberRequired", shippingAddressParameters.phoneNumberRequired)
                )
        }
        merchantInfo?.merchantName?.let { request.put("merchantInfo", JSONObject().put("merchantName", it)) }
        return request
    }

    private fun baseRequest() = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    private fun cardPaymentMethod(billing: BillingAddressParameters?): JSONObject {
        val networks = listOf("AMEX", "DISCOVER", "MASTERCARD", "VISA") + if (isJcbEnabled) listOf("JCB") else emptyList()
        val parameters = JSONObject()
            .put("allowedAuthMethods", JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS")))
            .put("allowedCardNetworks", JSONArray(networks))
        if (billing?.isRequired == true) {
            parameters.put("billingAddressRequired", true)
                .put(
                    "billingAddressParameters", JSONObject()
                        .put("phoneNumberRequired", billing.isPhoneNumberRequired)
                        .put("format", billing.format.code)
                )
        }
        return JSONObject()
            .put("type", "CARD")
            .put("parameters", parameters)
            .put("tokenizationSpecification", googlePayConfig.tokenizationSpecification)
    }

    private fun transactionInfoJson(info: TransactionInfo): JSONObject {
        val json = JSONObject()
            .put("currencyCode", info.currencyCode.uppercase())
            .put("totalPriceStatus", info.totalPriceStatus.code)
        info.countryCode?.let { json.put("countryCode", it.uppercase()) }
        info.transactionId?.let { json.put("transactionId", it) }
        info.totalPrice?.let { minor ->
            // The API takes the price as a decimal string in major units.
            val digits = java.util.Currency.getInstance(info.currencyCode.uppercase()).defaultFractionDigits.coerceAtLeast(0)
            json.put("totalPrice", java.math.BigDecimal.valueOf(minor.toLong(), digits).toPlainString())
        }
        info.totalPriceLabel?.let { json.put("totalPriceLabel", it) }
        info.checkoutOption?.let { json.put("checkoutOption", it.code) }
        return json
    }
}

package com.dorderio.app.utilities

import android.util.Log
import okhttp3.Interceptor

/**
 * The program's event log. Events, purchases and sign-ins are written to logcat under the tag
 * "Analytics" (no outside service is reached); [log] lines carry an optional colour for the
 * in-app log viewer. Logging goes straight to logcat, not through the program's L hooks, because
 * those hooks call [log] themselves.
 */
object Analytics {
    private const val TAG = "Analytics"

    /** For Java callers that reach the object through a field. */
    @JvmField
    val instance: Analytics = this

    /** Writes [message] to the log; [color] is a "#RRGGBB" hint for the in-app log viewer. */
    @JvmStatic
    @JvmOverloads
    fun log(message: String, color: String? = null) {
        Log.i(TAG, if (color != null) "[$color] $message" else message)
    }

    @JvmStatic
    fun logColored(message: String, color: String) = log(message, color)

    /** Records the event [name] with its [params]. */
    @JvmStatic
    @JvmOverloads
    fun track(name: String, params: Map<String, Any?>? = null) {
        @Suppress("UNCHECKED_CAST")
        val values = params.orEmpty().entries.joinToString(", ", transform = AppMapEntryFunction() as (Map.Entry<String, Any?>) -> CharSequence)
        Log.i(TAG, if (values.isEmpty()) "Event: $name" else "Event: $name {$values}")
    }

    /** Records the event [name]: [toLog] also writes it to the in-app log, [toEvents] records it as an event. */
    @JvmStatic
    fun track(name: String, toLog: Boolean, toEvents: Boolean) {
        if (toLog) log(name)
        if (toEvents) track(name)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(name: String, params: Map<String, Any?>? = null) = track(name, params)

    @JvmStatic
    fun trackEvent(name: String, toLog: Boolean, toEvents: Boolean) = track(name, toLog, toEvents)

    @JvmStatic
    @JvmOverloads
    fun logEvent(name: String, params: Map<String, Any?>? = null) = track(name, params)

    @JvmStatic
    fun logEvent(name: String, toLog: Boolean, toEvents: Boolean) = track(name, toLog, toEvents)

    @JvmStatic
    fun log(name: String, toLog: Boolean, toEvents: Boolean) = track(name, toLog, toEvents)

    @JvmStatic
    fun logEventWithData(name: String, params: Map<String, Any?>) = track(name, params)

    @JvmStatic
    fun event(name: String, params: Map<String, Any?>? = null) = track(name, params)

    @JvmStatic
    fun logAction(name: String) = track(name)

    /** A sign-in attempt with [method] ("g", "fb", ...). */
    @JvmStatic
    fun trackLogin(method: String, success: Boolean) =
        track("Login", mapOf("method" to method, "success" to success.toString()))

    /** A sign-up attempt with [method] ("g", "fb", ...). */
    @JvmStatic
    fun trackSignUp(method: String, success: Boolean) =
        track("Sign up", mapOf("method" to method, "success" to success.toString()))

    @JvmStatic
    fun purchase(success: Boolean, product: String, reason: String?) =
        track(if (success) "Purchase" else "Purchase failed", mapOf("product" to product, "reason" to reason))

    /** A finished purchase; a [price] of -1.0 stands for an unknown price. */
    @JvmStatic
    fun trackPurchase(success: Boolean, flow: String?, product: String?, price: Double, currency: String, reason: String?) =
        track(
            if (success) "Purchase" else "Purchase failed",
            mapOf("flow" to flow, "product" to product, "price" to price.toString(), "currency" to currency, "reason" to reason)
        )

    /** A payment that was started; a [price] of -1.0 stands for an unknown price. */
    @JvmStatic
    fun trackCheckout(flow: String?, product: String?, price: Double, currency: String, reason: String?) =
        track(
            "Checkout",
            mapOf("flow" to flow, "product" to product, "price" to price.toString(), "currency" to currency, "reason" to reason)
        )

    @JvmStatic
    fun logPurchase(product: String, reason: String?) =
        track("Purchase started", mapOf("product" to product, "reason" to reason))

    /** Adds to an HTTP client's [interceptors] one that logs each call's method, URL, code and time. */
    @JvmStatic
    fun addInterceptors(interceptors: MutableList<Interceptor>) {
        interceptors.add(Interceptor { chain ->
            val request = chain.request()
            val start = System.currentTimeMillis()
            val response = chain.proceed(request)
            val millis = System.currentTimeMillis() - start
            log(
                "${response.code} ${request.method}: ${request.url} (${millis}ms)",
                if (response.isSuccessful) "#4CAF50" else "#AA0000"
            )
            response
        })
    }
}

package com.dorderio.app.activity

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.base.gson
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QEntitlement
import com.qonversion.android.sdk.dto.QPurchaseModel
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback
import com.solrelix.dorderio.R
import java.util.Date

/**
 * A screen that shows one [LimitedOffer] (passed as JSON under "OFFER", with the reason it was shown
 * under "argReason") and buys it through billing; the account is not changed here: it is paid only
 * once the back-end says so.
 */
abstract class OfferActivity : AppCompatActivity() {
    /** The offer shown; one of [defaultType] without an end when none was passed. */
    val offer: LimitedOffer by lazy {
        intent.getStringExtra("OFFER")?.let { runCatching { gson.fromJson(it, LimitedOffer::class.java) }.getOrNull() }
            ?: LimitedOffer(defaultType, "", 0L)
    }

    val reason: String get() = intent.getStringExtra("argReason").orEmpty()

    /** The offer type shown when none was passed. */
    abstract val defaultType: String

    /** The title of the offer. */
    abstract val offerTitle: String

    /** The billing product that the offer sells. */
    abstract val productId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer)

        findViewById<TextView>(R.id.tvOfferTitle)!!.text = offerTitle
        findViewById<TextView>(R.id.tvOfferPeriod)!!.text = when (offer.period) {
            "monthly" -> getString(R.string.offer_period_monthly)
            "annual" -> getString(R.string.offer_period_annual)
            else -> ""
        }
        findViewById<TextView>(R.id.tvOfferEnds)!!.text = if (offer.expiresAt > 0L)
            getString(R.string.offer_ends, DateFormat.getDateFormat(this).format(Date(offer.expiresAt))) else ""
        findViewById<Button>(R.id.bOfferBuy)!!.setOnClickListener { buy() }

        if (savedInstanceState == null) Analytics.track("Offer shown", mapOf("type" to offer.type, "reason" to reason))
    }

    /** Buys [productId]; a failed purchase is told to the user and the screen stays. */
    fun buy() {
        val callback = object : QonversionEntitlementsCallback {
            override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                finish()
            }

            override fun onError(error: QonversionError) {
                notPaid(error.description)
            }
        }
        try {
            Qonversion.shared.purchase(this, QPurchaseModel(productId), callback)
        } catch (e: IllegalStateException) {
            notPaid(e.message.orEmpty())
        }
    }

    private fun notPaid(message: String) {
        Toast.makeText(this, getString(R.string.offer_not_paid, message), Toast.LENGTH_LONG).show()
    }
}

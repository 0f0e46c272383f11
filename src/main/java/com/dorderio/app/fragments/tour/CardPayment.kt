package com.dorderio.app.fragments.tour

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.StripePayment
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The card payment of the premium plan named by "argSku": takes a card for a setup intent of the
 * back-end in Stripe's sheet, then has the back-end charge it. Tells the premium screen how it ended
 * ("cmdNotifyPaymentSuccessful" or "cmdNotifyPaymentDismissed").
 */
class CardPayment : DialogScreenFragment() {
    private lateinit var wrapper: StripePayment.StripeWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wrapper = StripePayment.StripeWrapper(requireActivity())
        val sku = arguments?.getString("argSku").orEmpty()
        val params = JSONObject().put("processor", "cc").put("product", sku).put("reason", arguments?.getString("argReason"))

        lifecycleScope.launch {
            val secret = Dorderio.paymentRepository.createSetupIntent(params)
            if (secret == null) return@launch end(false)
            wrapper.present(secret, null, null) { result ->
                if (result !is PaymentSheetResult.Completed) end(false)
                else lifecycleScope.launch { end(Dorderio.paymentRepository.sendPurchase(params.put("setup_intent", secret)).status / 100 == 2) }
            }
        }
    }

    private fun end(paid: Boolean) {
        Analytics.purchase(paid, arguments?.getString("argSku").orEmpty(), arguments?.getString("argReason"))
        if (!paid) toast(R.string.payment_cancelled)
        CommandEvent(if (paid) "cmdNotifyPaymentSuccessful" else "cmdNotifyPaymentDismissed").post(0L)
        dismissAllowingStateLoss()
    }
}

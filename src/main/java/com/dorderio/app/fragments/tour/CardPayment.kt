package com.dorderio.app.fragments.tour

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.network.errorMessageOf
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Payment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The card payment of the premium plan named by "argSku": takes a card for a setup intent of the
 * back-end in Stripe's sheet, then has the back-end charge it. Tells the premium screen how it ended
 * ("cmdNotifyPaymentSuccessful" or "cmdNotifyPaymentDismissed"); a failure of the card or of the
 * charge is told with its own message ([payment]).
 */
class CardPayment : DialogScreenFragment() {
    private lateinit var wrapper: StripePayment.StripeWrapper

    /** The purchase, whose failures are told over the activity that it began in, once this dialog is gone too. */
    private val payment by lazy {
        object : Payment {
            override val activity: ToolbarActivity? = this@CardPayment.activity as? ToolbarActivity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wrapper = StripePayment.StripeWrapper(requireActivity())
        val sku = arguments?.getString("argSku").orEmpty()
        val params = JSONObject().put("processor", "cc").put("product", sku).put("reason", arguments?.getString("argReason"))

        lifecycleScope.launch {
            val secret = Dorderio.paymentRepository.createSetupIntent(params)
            if (secret == null) return@launch end(false)
            wrapper.present(secret, null, null) { result ->
                when (result) {
                    is PaymentSheetResult.Completed -> lifecycleScope.launch {
                        val answer = Dorderio.paymentRepository.sendPurchase(params.put("setup_intent", secret))
                        val paid = answer.status / 100 == 2
                        if (!paid) payment.showError("stripe", errorMessageOf(answer.result), params)
                        end(paid, told = !paid)
                    }
                    is PaymentSheetResult.Failed -> {
                        // The processor's message is its own, not one of the app's translations.
                        payment.showCommonError(result.error.message.orEmpty(), true)
                        end(false, told = true)
                    }
                    else -> end(false)
                }
            }
        }
    }

    /** The purchase ended, [paid] or not; when not, a toast says so unless the failure was [told] already. */
    private fun end(paid: Boolean, told: Boolean = false) {
        Analytics.purchase(paid, arguments?.getString("argSku").orEmpty(), arguments?.getString("argReason"))
        if (!paid && !told) toast(R.string.payment_cancelled)
        CommandEvent(if (paid) "cmdNotifyPaymentSuccessful" else "cmdNotifyPaymentDismissed").post(0L)
        dismissAllowingStateLoss()
    }
}

/*
 * Shows a premium upsell tour to a user who opened premium content without premium. The reason
 * from the launching intent is logged and passed to every page. Results for request 4123 are
 * forwarded to the payment page.
 */
package com.dorderio.app.activity

import androidx.fragment.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.utilities.Logger
import com.dorderio.app.utilities.hasShortPremiumTour
import com.dorderio.app.utilities.shouldSkipPremiumTour
import com.dorderio.core.activity.TourActivity
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.ContainerFragment
import androidx.core.os.bundleOf
import com.dorderio.core.util.notificationManager

class PremiumFeaturesActivity : TourActivity() {
    override val layoutRes = R.layout.activity_premium_features

    override val closeIconRes = R.drawable.ic_close_24dp

    override val backgroundColorRes = android.R.color.white

    override val isTourCloseable = true

    private lateinit var reason: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is required, because the !! throws if the intent lacks it.
        reason = intent.getStringExtra("argReason")!!
        super.onCreate(savedInstanceState)

        Logger.log("Tapped premium content while not premium: $reason")

        // Dismiss the notification that opened this screen, if any
        if (savedInstanceState == null && intent.hasExtra("item")) {
            val id = intent.getIntExtra("item", 0)
            // An id of 0 means there is no notification to cancel. The savedInstanceState check
            // cancels only on first creation, not on recreation.
            if (id != 0)
                notificationManager.cancel(id)
        }
    }

    /**
     * Pages are queued in order, so payment is always last. For example, a short tour gives tour,
     * tour, payment, and a skipped tour gives payment alone.
     */
    override fun showTourOrPayment() {
        if (!shouldSkipPremiumTour()) {
            val pagesInTour = if (hasShortPremiumTour()) {
                2
            } else {
                3
            }

            repeat(pagesInTour) {
                addPage(Screen.TOUR_PREMIUM)
            }
        }

        addPage(Screen.PREMIUM_PAYMENT)
    }

    override fun setPageArguments(index: Int, page: ScreenInfo, pageFragment: ContainerFragment) {
        (pageFragment as Fragment).arguments = bundleOf("argReason" to reason)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            4123 -> {
                // The result is dropped if no fragment exists at the payment page's index.
                pageFragments.get(pageIndex(Screen.PREMIUM_PAYMENT))?.let { fragment ->
                    fragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }
}

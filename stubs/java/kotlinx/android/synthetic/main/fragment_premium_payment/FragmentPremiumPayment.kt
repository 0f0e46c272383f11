// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_premium_payment:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentPremiumPaymentViews")
package kotlinx.android.synthetic.main.fragment_premium_payment

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Every read here calls findViewById again. The properties that Kotlin Android Extensions
 * generated for fragments and activities kept each found view in a per-screen cache, so they
 * searched the view tree only on a first read.
 */
val Fragment.tvTitle get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvTitle)
val Activity.tvTitle get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvTitle)
val View.tvTitle get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvTitle)

val Fragment.bUpgradeWeekly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeWeekly)
val Activity.bUpgradeWeekly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeWeekly)
val View.bUpgradeWeekly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeWeekly)

val Fragment.bUpgradeMonthly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeMonthly)
val Activity.bUpgradeMonthly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeMonthly)
val View.bUpgradeMonthly get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeMonthly)

val Fragment.bUpgradeAnnually get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeAnnually)
val Activity.bUpgradeAnnually get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeAnnually)
val View.bUpgradeAnnually get() = SyntheticViews.find<android.widget.Button>(this, R.id.bUpgradeAnnually)

val Fragment.sPaymentMethodWeekly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodWeekly)
val Activity.sPaymentMethodWeekly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodWeekly)
val View.sPaymentMethodWeekly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodWeekly)

val Fragment.sPaymentMethodMonthly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodMonthly)
val Activity.sPaymentMethodMonthly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodMonthly)
val View.sPaymentMethodMonthly get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodMonthly)

val Fragment.sPaymentMethodAnnually get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodAnnually)
val Activity.sPaymentMethodAnnually get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodAnnually)
val View.sPaymentMethodAnnually get() = SyntheticViews.find<android.widget.Spinner>(this, R.id.sPaymentMethodAnnually)

val Fragment.tvPriceWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceWeekly)
val Activity.tvPriceWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceWeekly)
val View.tvPriceWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceWeekly)

val Fragment.tvPriceMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceMonthly)
val Activity.tvPriceMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceMonthly)
val View.tvPriceMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceMonthly)

val Fragment.tvPriceAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceAnnually)
val Activity.tvPriceAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceAnnually)
val View.tvPriceAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvPriceAnnually)

val Fragment.tvBilledWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledWeekly)
val Activity.tvBilledWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledWeekly)
val View.tvBilledWeekly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledWeekly)

val Fragment.tvBilledMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledMonthly)
val Activity.tvBilledMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledMonthly)
val View.tvBilledMonthly get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledMonthly)

val Fragment.tvBilledAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledAnnually)
val Activity.tvBilledAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledAnnually)
val View.tvBilledAnnually get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBilledAnnually)

val Fragment.tvBestValue get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBestValue)
val Activity.tvBestValue get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBestValue)
val View.tvBestValue get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBestValue)

// Stand-in for the properties that Kotlin Android Extensions generated from layout item_payment_method:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("ItemPaymentMethodViews")
package kotlinx.android.synthetic.main.item_payment_method

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.ivIcon get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.ivIcon)
val Activity.ivIcon get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.ivIcon)
val View.ivIcon get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.ivIcon)

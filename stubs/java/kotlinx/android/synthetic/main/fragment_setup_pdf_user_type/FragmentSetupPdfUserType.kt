// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_setup_pdf_user_type:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentSetupPdfUserTypeViews")
package kotlinx.android.synthetic.main.fragment_setup_pdf_user_type

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read searches the view tree again, while the generated fragment and activity properties
 * cached found views per screen.
 */
val Fragment.rgUserType get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.rgUserType)
val Activity.rgUserType get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.rgUserType)
val View.rgUserType get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.rgUserType)

val Fragment.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)
val Activity.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)
val View.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)

val Fragment.rbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.rbOther)
val Activity.rbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.rbOther)
val View.rbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.rbOther)

// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_setup_pdf_tools:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentSetupPdfToolsViews")
package kotlinx.android.synthetic.main.fragment_setup_pdf_tools

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.llUserTools get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserTools)
val Activity.llUserTools get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserTools)
val View.llUserTools get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserTools)

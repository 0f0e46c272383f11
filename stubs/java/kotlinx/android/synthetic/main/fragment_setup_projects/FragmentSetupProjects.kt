// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_setup_projects:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentSetupProjectsViews")
package kotlinx.android.synthetic.main.fragment_setup_projects

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each read calls findViewById again, while the generated fragment and activity properties kept
 * found views in a per-screen cache.
 */
val Fragment.tvDescription get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvDescription)
val Activity.tvDescription get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvDescription)
val View.tvDescription get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvDescription)

val Fragment.llUserProjects get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserProjects)
val Activity.llUserProjects get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserProjects)
val View.llUserProjects get() = SyntheticViews.find<com.google.android.material.button.MaterialButtonToggleGroup>(this, R.id.llUserProjects)

val Fragment.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)
val Activity.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)
val View.etOther get() = SyntheticViews.find<com.dorderio.core.view.TextInputEditText>(this, R.id.etOther)

val Fragment.cbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.cbOther)
val Activity.cbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.cbOther)
val View.cbOther get() = SyntheticViews.find<com.google.android.material.button.MaterialButton>(this, R.id.cbOther)

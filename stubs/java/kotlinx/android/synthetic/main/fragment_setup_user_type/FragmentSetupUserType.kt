// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_setup_user_type:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentSetupUserTypeViews")
package kotlinx.android.synthetic.main.fragment_setup_user_type

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.rgUserType get() = SyntheticViews.find<com.dorderio.app.widget.MaterialButtonToggleGroupWithoutCorners>(this, R.id.rgUserType)
val Activity.rgUserType get() = SyntheticViews.find<com.dorderio.app.widget.MaterialButtonToggleGroupWithoutCorners>(this, R.id.rgUserType)
val View.rgUserType get() = SyntheticViews.find<com.dorderio.app.widget.MaterialButtonToggleGroupWithoutCorners>(this, R.id.rgUserType)

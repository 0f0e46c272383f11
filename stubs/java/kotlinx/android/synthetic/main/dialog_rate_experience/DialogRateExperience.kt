// Stand-in for the properties that Kotlin Android Extensions generated from layout dialog_rate_experience:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("DialogRateExperienceViews")
package kotlinx.android.synthetic.main.dialog_rate_experience

import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.bClose get() = SyntheticViews.find<android.widget.ImageButton>(this, R.id.bClose)
val Fragment.sbRating get() = SyntheticViews.find<android.widget.SeekBar>(this, R.id.sbRating)
val Fragment.tvRating get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvRating)

// Stand-in for the properties that Kotlin Android Extensions generated from layout fragment_bubble_game:
// each finds its view by id (see SyntheticViews), null when there is none.
@file:JvmName("FragmentBubbleGameViews")
package kotlinx.android.synthetic.main.fragment_bubble_game

import androidx.fragment.app.Fragment
import com.solrelix.dorderio.R
import kotlinx.android.synthetic.SyntheticViews

val Fragment.container get() = SyntheticViews.find<android.widget.FrameLayout>(this, R.id.container)
val Fragment.sbBubbles get() = SyntheticViews.find<android.widget.SeekBar>(this, R.id.sbBubbles)
val Fragment.tvBubbles get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvBubbles)
val Fragment.tvTime get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvTime)
val Fragment.ivTime get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.ivTime)
val Fragment.tvSeconds get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvSeconds)
val Fragment.tvHelp get() = SyntheticViews.find<android.widget.TextView>(this, R.id.tvHelp)
val Fragment.bClose get() = SyntheticViews.find<android.widget.ImageButton>(this, R.id.bClose)

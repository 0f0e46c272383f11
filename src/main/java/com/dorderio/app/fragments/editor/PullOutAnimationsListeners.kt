package com.dorderio.app.fragments.editor

import android.view.View
import android.widget.CompoundButton
import com.solrelix.dorderio.R
import com.dorderio.app.fragments.editor.PullOutAnimations.Companion.updatePageProperties

/**
 * The check boxes of the animations panel: [which] 0 is "apply to all pages", which applies the
 * animation while the animation list shows and the durations otherwise; 1 is "animate the
 * elements together" on the current page.
 */
class AnimationCheckedChangeListener(
    private val animations: PullOutAnimations,
    private val which: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Only the user's ticks change the project; the panel sets the boxes from code too.
        if (!button.isPressed) return

        val project = animations.project
        if (which == 0) {
            if (animations.recyclerView.visibility == View.VISIBLE) {
                project.applyAnimationToAll = isChecked
                if (isChecked)
                    project.pages.forEach { it.animation = animations.currentPage?.animation }
                updatePageProperties(animations, applyAnimation = true)
            } else {
                project.applyDurationToAll = isChecked
                if (isChecked) {
                    val current = animations.currentPage
                    project.pages.forEach {
                        it.pageDuration = current?.pageDuration
                        it.inOutDuration = current?.inOutDuration
                    }
                }
                updatePageProperties(animations, applyDuration = true)
            }
        } else {
            animations.currentPage?.animateElementsTogether = isChecked
            updatePageProperties(animations, applyAnimation = true)
        }
    }
}

/**
 * The tabs of the animations panel: [which] 0 shows the list of animations, 1 the page and in/out
 * durations; "apply to all pages" then follows the setting of the tab shown.
 */
class AnimationButtonClickListener(
    private val animations: PullOutAnimations,
    private val which: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val showAnimations = which == 0
        val durations = (animations.findViewByIdCached(R.id.tilPageDuration)?.parent as? View)

        animations.recyclerView.visibility = if (showAnimations) View.VISIBLE else View.GONE
        animations.findViewByIdCached(R.id.cbAnimateElementsTogether)?.visibility = if (showAnimations) View.VISIBLE else View.GONE
        durations?.visibility = if (showAnimations) View.GONE else View.VISIBLE
        animations.findViewByIdCached(R.id.sbInOutDuration)?.visibility = View.GONE
        animations.findViewByIdCached(R.id.sbPageDuration)?.visibility = if (showAnimations) View.GONE else View.VISIBLE

        (animations.findViewByIdCached(R.id.cbApplyToAll) as? CompoundButton)?.let {
            if (showAnimations) {
                it.setText(R.string.apply_same_animation_to_all_pages)
                it.isChecked = animations.project.applyAnimationToAll
            } else {
                it.setText(R.string.apply_same_duration__to_all_pages)
                it.isChecked = animations.project.applyDurationToAll
            }
        }

        animations.updateHeight()
    }
}

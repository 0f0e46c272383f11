/*
 * Drives the editor's pull-out panel where the user picks page or element animations and edits
 * page and in/out durations. User input from the animation buttons, the checkboxes and the two
 * duration fields is written into the in-memory `project`. The companion's `updatePageProperties`
 * then caches the project and sends a `cmdUpdatePageProperties` event, or, when nothing changed, a
 * JS command that plays the timeline. Incoming events from `onEventMainThread` replace `project`,
 * `currentPageIndex` and `selectedElements`, and the controls are re-synced from them. `project`
 * must be set in `onCreate` before any view or event code reads it, and all view lookups go
 * through `findViewByIdCached`.
 */
package com.dorderio.app.fragments.editor

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActionClickListener
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Page
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.model.formatDuration
import com.dorderio.app.model.formatMinutes
import com.dorderio.app.utilities.editor.MsPlacesAccuracy
import com.dorderio.app.utilities.editor.bindDurationInput
import com.dorderio.app.utilities.goPro
import com.dorderio.app.utilities.isPaidUser
import com.dorderio.app.utilities.projectFrom
import com.dorderio.app.utilities.test.animations
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.activityContext
import com.dorderio.core.base.colorAccent
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.colorPrimary
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatRes
import com.dorderio.core.base.hideKeyboard
import com.dorderio.core.base.highlightColor
import com.dorderio.core.base.outlineColor
import com.dorderio.core.base.putInt
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.resId
import com.dorderio.core.base.stringRes
import com.dorderio.core.base.uiDelayed
import com.dorderio.core.fragment.ItemListAdapter
import com.dorderio.core.util.TextChangeWatcher
import com.dorderio.core.util.argsBundle
import com.dorderio.core.util.clearError
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.hasView
import com.dorderio.core.util.logError
import com.dorderio.core.util.onLaidOutWithFragment
import com.dorderio.core.util.showError
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.SeekBar
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class PullOutAnimations : ItemListAdapter<String?>(), Recycler<String?> {

    companion object {
        /**
         * Builds one page-properties payload from the flags. With all three flags false it only
         * replays the preview. `applyAnimation` adds the page animation and grouping flag.
         * `applyDuration` adds both durations. `includeElementAnimations` adds per-element and
         * group animations, but only in the single-page branch, because the apply-to-all payload
         * carries no `designId`.
         */
        fun updatePageProperties(animations: PullOutAnimations, applyAnimation: Boolean = false, includeElementAnimations: Boolean = false, applyDuration: Boolean = false) {
            if (!applyAnimation && !includeElementAnimations && !applyDuration) {
                Event("cmdEditorRunJs", "AppBridge.animation.call('timeline', 'play')").send(0L)
            } else {
                cacheProject(animations.activity, animations.project, true)

                // Falls back to the configured default page duration, then to 3000 ms, when the
                // current page has none set.
                val pageDuration = animations.pageDuration
                    ?: Dorderio.config?.optJSONObject("animation")?.optLong("default_page_duration_ms", 3000L) ?: 3000L
                var inOutDuration = animations.inOutDuration ?: defaultInOutDuration

                // `firstOrNull` yields null when the list starts with the leading null entry
                // (animatable elements selected), so the next item is used. For [null, "a", "b"]
                // the result is "a"; for ["a", "b"] it is also "a". This first real entry is
                // treated as "no animation".
                val firstAnimation = animations.items.firstOrNull() ?: animations.items.getOrNull(1)
                // An in/out duration of 0 means the page's own animation is ignored and the "no
                // animation" entry is used instead.
                val currentAnimation = (if (inOutDuration > 0L) animations.currentPage?.animation else null) ?: firstAnimation

                // Update properties
                val properties = JSONObject()

                if (applyAnimation) {
                    properties.put("animation", currentAnimation)
                    animations.currentPage?.let {
                        properties.put("animateElementsTogether", it.animateElementsTogether)
                    }
                }

                if (applyDuration) {
                    properties.put("duration", pageDuration)
                    // Example: current animation "a" equals firstAnimation "a", and the page's
                    // element animations are {x: "a"} or absent, so `inOutDuration` is sent as 0.
                    // If any element holds "b", the real in/out duration is kept.
                    if (currentAnimation == firstAnimation) {
                        // No in/out transition unless some element has an animation of its own
                        val elementAnimations = animations.currentPage?.elementAnimations?.values
                        if (elementAnimations == null || elementAnimations.all { it == firstAnimation }) {
                            inOutDuration = 0L
                        }
                    }
                    properties.put("inOutDuration", inOutDuration)
                }

                // The event goes to every page when the matching apply-to-all setting is on for
                // whichever of the animation or duration parts is being applied.
                val applyToAll = (applyAnimation && animations.project.applyAnimationToAll) || (applyDuration && animations.project.applyDurationToAll)
                val json = JSONObject().put("properties", properties).put("previewAnimationOnCurrentPage", true)
                val data: String

                if (applyToAll) {
                    data = json.toString()
                } else {
                    // With no current page nothing is sent, because the single-page payload needs
                    // its `designId`.
                    val page = animations.currentPage ?: return
                    json.put("designId", page.designId)

                    if (includeElementAnimations) {
                        val elementAnimations = JSONObject()
                        page.elementAnimations?.forEach {
                            elementAnimations.put(it.key, it.value)
                        }
                        properties.put("elementAnimations", elementAnimations)

                        // Each group is a map of key to list of values. It becomes one JSON object
                        // whose values are arrays, so the result is an array of such objects.
                        if (page.groupAnimations != null) {
                            val groupAnimations = JSONArray()
                            page.groupAnimations?.forEach {
                                val animationsJson = JSONObject()

                                it.forEach {
                                    val array = JSONArray().apply {
                                        it.value.forEach {
                                            put(it)
                                        }
                                    }

                                    animationsJson.put(it.key, array)
                                }

                                groupAnimations.put(animationsJson)
                            }
                            properties.put("groupAnimations", groupAnimations)
                        }
                    }

                    data = json.toString()
                }

                Event("cmdUpdatePageProperties", data, applyToAll = applyToAll).send(0L)
            }
        }

        /**
         * Read from config on each access, with 1000 ms as the fallback at both levels.
         */
        val defaultInOutDuration: Long get() = Dorderio.config?.optJSONObject("animation")?.optLong("default_in_out_duration_ms", 1000L) ?: 1000L

        /**
         * Shows an error on the page-duration field when `duration` is below `minimumDuration`,
         * and clears the error otherwise. The minimum is formatted by size: under one second via
         * `formatDuration`, under a minute as whole seconds plus the short unit (45000 gives "45"
         * followed by the unit), and otherwise via `formatMinutes`.
         */
        fun validatePageDuration(minimumDuration: Long, animations: PullOutAnimations, duration: Long) {
            val v = if (duration < minimumDuration) {
                (animations.findViewByIdCached(R.id.etPageDuration) as TextInputEditText?)?.let {
                    showError(it, formatRes(R.string.your_s_video_will_be_cut,
                            when {
                                minimumDuration < 1000L -> formatDuration(LongArray(0), 3, minimumDuration)
                                minimumDuration < 60000L -> (minimumDuration / 1000L).toString() + stringRes(R.string.seconds_short)
                                else -> formatMinutes(minimumDuration)
                            }), true)
                }
            } else {
                (animations.findViewByIdCached(R.id.etPageDuration) as TextInputEditText?)?.let { clearError(it) }
            }

            // The panel height is recomputed only when the show-error call returns true.
            if (v == true)
                animations.updateHeight()
        }
    }

    /**
     * Throws until assigned, so `onCreate` must run before anything that reads pages.
     */
    var project: Project
        get() = projectField ?: throw UninitializedPropertyAccessException("project")
        set(value) {
            projectField = value
        }

    private var projectField: Project? = null

    /**
     * Zero-based index into `project.pages`. The arguments and events carry a one-based page
     * number.
     */
    var currentPageIndex = 0

    var lastPageIndex = 0

    var pageDurationWatcher: TextChangeWatcher? = null
    var inOutDurationWatcher: TextChangeWatcher? = null

    /**
     * Held weakly so a dismissed snackbar can be collected. It is cleared in the snackbar's
     * dismiss callback.
     */
    var tooltipSnackbarRef: WeakReference<Snackbar>? = null

    /**
     * Set from `cmdEditorElementsSelected`. An empty selection is stored as null, so null means
     * nothing is selected.
     */
    var selectedElements: List<EditorElement>? = null

    /**
     * Cache of looked-up views by id. It is filled only by `findViewByIdCached` and emptied by
     * `clearViewCache`.
     */
    val viewCache = LinkedHashMap<Int, View>()

    override val screen = Screen.PULL_OUT_ANIMATIONS

    var restrictions = JSONObject()

    override val isScreenSwipeable = false

    override val swipeControlledByChildren = true

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        val button: MaterialButton = v.findViewById(R.id.bAnimation)
        /**
         * Captured once from the inflated layout so `bind` can restore the normal width after a
         * recycled holder was widened.
         */
        val defaultWidth = button.layoutParams.width

        /**
         * Both null and the first real entry show the "no animation" label. Other names are looked
         * up as a string resource built from the name. A missing resource is logged and the raw
         * name is shown instead.
         */
        private fun getAnimationLabel(name: String?, beginningAnimation: String?): String = if (name == null || name == beginningAnimation) {
            stringRes(R.string.no_animation)
        } else {
            try {
                stringRes(resId("top_submenuanimation$name", "string"))
            } catch (e: Throwable) {
                logError("NO KEY FOUND top_submenu:animation:$name")
                name
            }
        }

        init {
            // Position 0 may be the null "use page's animation" entry, which is then written as
            // null. With animatable elements selected only those elements change; otherwise the
            // current page changes, or every page when apply-to-all is on.
            onClick(button) { position: Int ->
                val animation = items.getOrNull(position)
                val elements = animatableElements?.takeIf { it.isNotEmpty() }

                if (elements == null) {
                    if (project.applyAnimationToAll) {
                        for (page in project.pages)
                            page.animation = animation
                    } else {
                        currentPage?.animation = animation
                    }
                    updatePageProperties(this@PullOutAnimations, applyAnimation = true)
                } else {
                    for (element in elements)
                        element.animation = animation
                    updatePageProperties(this@PullOutAnimations, includeElementAnimations = true)
                }

                // Rebinds all buttons so the highlight colours follow the new choice.
                notifyDataSetChanged()
            }
        }

        override fun bind(position: Int, item: String?) {
            val animations = this@PullOutAnimations

            // With animatable elements selected, any entry used by at least one of them is
            // highlighted. Without them, the page's current animation is highlighted, or position
            // 0 when the page has none.
            val color = animations.animatableElements?.takeIf { it.isNotEmpty() }?.let { elements ->
                if (elements.mapTo(LinkedHashSet()) { it.animation }.contains(item)) colorPrimary(itemView.context) else colorAccent(itemView.context)
            } ?: if (item == animations.currentAnimation || (position == 0 && animations.currentAnimation == null)) colorPrimary(itemView.context) else colorAccent(itemView.context)

            val beginningAnimation = animations.items.firstOrNull() ?: animations.items.getOrNull(1)

            button.apply {
                val params = layoutParams
                var width = defaultWidth
                // The null entry carries a longer label, so it takes two button widths plus one
                // pair of margins. For example, 80 px wide with 4 + 4 px margins gives 168 px.
                if (item == null) {
                    val margins = (layoutParams as ViewGroup.MarginLayoutParams).run { leftMargin + rightMargin }
                    width = width * 2 + margins
                }
                params.width = width
                strokeColor = ColorStateList.valueOf(color)
                setTextColor(color)
                text = if (item == null) {
                    // The bracketed label names the page's animation, or the first real entry when
                    // the page has none.
                    val animationName = animations.currentPage?.animation ?: animations.items.getOrNull(1)
                    formatRes(R.string.s1_s2_in_brackets, stringRes(R.string.use_pages_animation), getAnimationLabel(animationName, beginningAnimation))
                } else {
                    getAnimationLabel(item, beginningAnimation)
                }
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Asks for the current selection first. The answer arrives as `cmdEditorElementsSelected`
        // in `onEventMainThread`, which sets `selectedElements` and refreshes the list.
        com.dorderio.app.model.CommandEvent("cmdRequestSelectedElements").post(0L)

        super.onCreateView(savedInstanceState)

        animations.animationList.set(recyclerView)

        animations.checkBox.applyToAll.set(findViewByIdCached(R.id.cbApplyToAll) as CheckBox?)
        animations.checkBox.animateElementsTogether.set(findViewByIdCached(R.id.cbAnimateElementsTogether) as CheckBox?)

        animations.textField.pageDuration.set(findViewByIdCached(R.id.etPageDuration) as TextInputEditText?)
        animations.textField.inOutDuration.set(findViewByIdCached(R.id.etInOutDuration) as TextInputEditText?)

        animations.slider.pageDuration.set(findViewByIdCached(R.id.sbPageDuration) as SeekBar?)
        animations.slider.inOutDuration.set(findViewByIdCached(R.id.sbInOutDuration) as SeekBar?)

        animations.button.animations.set(findViewByIdCached(R.id.bAnimations) as Button?)
        animations.button.duration.set(findViewByIdCached(R.id.bDuration) as Button?)
        animations.button.pages.set(findViewByIdCached(R.id.bPages) as Button?)

        // Applies the same 8 dp padding on all four sides of the list.
        recyclerView.setPadding(dpToPx(8).toInt(), dpToPx(8).toInt(), dpToPx(8).toInt(), dpToPx(8).toInt())

        // Runs before the checkbox listener is attached, so setting `isChecked` here does not fire
        // `AnimationCheckedChangeListener`.
        updatePageControls()

        updateHeight()

        (findViewByIdCached(R.id.cbApplyToAll) as CheckBox).setOnCheckedChangeListener(AnimationCheckedChangeListener(this, 0))
        (findViewByIdCached(R.id.cbAnimateElementsTogether) as CheckBox).setOnCheckedChangeListener(AnimationCheckedChangeListener(this, 1))
        (findViewByIdCached(R.id.bAnimations) as Button).setOnClickListener(AnimationButtonClickListener(this, 0))
        (findViewByIdCached(R.id.bDuration) as Button).setOnClickListener(AnimationButtonClickListener(this, 1))
        (findViewByIdCached(R.id.bPages) as Button).setOnClickListener(ActionClickListener(14))

        // Binds the page-duration field and slider. The in/out pair is bound inline just below,
        // because it needs no per-page minimum.
        updatePageDuration()

        val slider = findViewByIdCached(R.id.sbInOutDuration) as SeekBar

        // The returned watcher is kept so later code can detach it while setting the text
        // programmatically.
        inOutDurationWatcher = bindDurationInput(
                slider,
                findViewByIdCached(R.id.etInOutDuration) as TextInputEditText?,
                1000L,
                30000L,
                inOutDuration ?: defaultInOutDuration,
                86399999L,
                MsPlacesAccuracy.MS_500,
                true,
                onFocusChange = { hasFocus: Boolean ->
                    if (hasFocus && (findViewByIdCached(R.id.tilInOutDuration) as TextInputLayout?)?.endIconMode == TextInputLayout.END_ICON_CUSTOM) {
                        (findViewByIdCached(R.id.etInOutDuration) as TextInputEditText?)?.let {
                            it.clearFocus()
                            hideKeyboard(it)
                        }
                        goPro(activity, "Change in out duration")
                    } else {
                        if (hasFocus) {
                            // Only one slider is shown at a time. Focusing this field swaps the
                            // page-duration slider out for this one and re-measures the panel.
                            val seekBar = findViewByIdCached(R.id.sbInOutDuration) as SeekBar?
                            if (seekBar != null && seekBar.visibility != View.VISIBLE) {
                                (findViewByIdCached(R.id.sbPageDuration) as SeekBar?)?.visibility = View.GONE
                                (findViewByIdCached(R.id.sbInOutDuration) as SeekBar?)?.visibility = View.VISIBLE
                                updateHeight()
                            }
                        }

                        (findViewByIdCached(R.id.tilInOutDuration) as TextInputLayout?)?.let { layout ->
                            val colorStateList = ResourcesCompat.getColorStateList(
                                    layout.resources,
                                    if (hasFocus) R.color.selected_stroke_color else R.color.mtrl_outlined_stroke_color,
                                    activityContext(layout.context)?.theme
                            )
                            // Falls back to plain highlight or outline colours when the
                            // colour-state-list resource resolves to null.
                            layout.setBoxStrokeColorStateList(colorStateList
                                    ?: ColorStateList.valueOf(if (hasFocus) highlightColor(layout) else outlineColor(layout.context)))
                        }
                    }
                },
                onChange = { duration: Long, byUser: Boolean ->
                    if (byUser) {
                        val previousInOutDuration = inOutDuration

                        if (project.applyDurationToAll) {
                            for (page in project.pages)
                                page.inOutDuration = duration
                        } else {
                            currentPage?.inOutDuration = duration
                        }

                        // If the value did not change, all three flags are false, so
                        // `updatePageProperties` only replays the preview.
                        updatePageProperties(this@PullOutAnimations, applyDuration = duration != previousInOutDuration)
                    }
                }
        )

        // Free users get the custom end icon on both fields, which the focus handlers treat as
        // locked, and long-press is disabled. `cmdNotifyProUnlocked` reverts all four settings.
        if (!isPaidUser()) {
            (findViewByIdCached(R.id.tilPageDuration) as TextInputLayout).endIconMode = TextInputLayout.END_ICON_CUSTOM
            (findViewByIdCached(R.id.tilInOutDuration) as TextInputLayout).endIconMode = TextInputLayout.END_ICON_CUSTOM
            (findViewByIdCached(R.id.etPageDuration) as TextInputEditText).isLongClickable = false
            (findViewByIdCached(R.id.etInOutDuration) as TextInputEditText).isLongClickable = false
        }
    }

    /**
     * Recomputed on every access as a new list of the selected elements that offer the Animate
     * action.
     */
    val animatableElements: ArrayList<EditorElement>? get() = selectedElements?.filterTo(ArrayList()) { element ->
        element.applicableActions.any { it.type == ElementActionType.Animate }
    }

    /**
     * Shared animation of the selected animatable elements. Mixed values give null: {"a", "b"}
     * becomes null, while {"a", "a"} becomes "a". With no such elements it falls back to the
     * page's animation.
     */
    val currentAnimation: String? get() = if (!animatableElements.isNullOrEmpty()) {
        animatableElements!!.mapTo(LinkedHashSet()) { it.animation }.singleOrNull()
    } else {
        currentPage?.animation
    }

    val currentPage: Page? get() = project.pages.getOrNull(currentPageIndex)

    val pageDuration: Long? get() = currentPage?.pageDuration
    val inOutDuration: Long? get() = currentPage?.inOutDuration

    fun updateHeight() {
        // Posted with zero delay, and the layout is requested only after the content has been laid
        // out with this fragment still attached.
        uiDelayed(0L) {
            (findViewByIdCached(R.id.llContent) as LinearLayout?)?.let { layout ->
                onLaidOutWithFragment(layout, this@PullOutAnimations) { it.requestLayout() }
            }
        }
    }

    fun updatePageDuration() {
        // The page's own duration acts as the minimum. When it is null the minimum is 0, and no
        // error can be shown.
        val minimumDuration = currentPage?.duration ?: 0L
        val pageDurationToUse = pageDuration
            ?: Dorderio.config?.optJSONObject("animation")?.optLong("default_page_duration_ms", 3000L) ?: 3000L

        // The old watcher must be removed before rebinding, or both would react to edits of the
        // same field.
        pageDurationWatcher?.let {
            (findViewByIdCached(R.id.etPageDuration) as TextView?)?.removeTextChangedListener(it)
        }

        val slider = findViewByIdCached(R.id.sbPageDuration) as SeekBar

        pageDurationWatcher = bindDurationInput(
                slider,
                findViewByIdCached(R.id.etPageDuration) as TextInputEditText?,
                1000L,
                maxOf(30000L, 15000L + minimumDuration),
                pageDurationToUse,
                86399999L,
                MsPlacesAccuracy.MS_500,
                true,
                onFocusChange = { hasFocus: Boolean ->
                    if (hasFocus && (findViewByIdCached(R.id.tilPageDuration) as TextInputLayout?)?.endIconMode == TextInputLayout.END_ICON_CUSTOM) {
                        (findViewByIdCached(R.id.etPageDuration) as TextInputEditText?)?.let {
                            it.clearFocus()
                            hideKeyboard(it)
                        }
                        goPro(activity, "Change page duration")
                    } else {
                        if (hasFocus) {
                            val seekBar = findViewByIdCached(R.id.sbPageDuration) as SeekBar?
                            if (seekBar != null && seekBar.visibility != View.VISIBLE) {
                                (findViewByIdCached(R.id.sbInOutDuration) as SeekBar?)?.visibility = View.GONE
                                (findViewByIdCached(R.id.sbPageDuration) as SeekBar?)?.visibility = View.VISIBLE
                                updateHeight()
                            }
                        }

                        (findViewByIdCached(R.id.tilPageDuration) as TextInputLayout?)?.let { layout ->
                            val colorStateList = ResourcesCompat.getColorStateList(
                                    layout.resources,
                                    if (hasFocus) R.color.selected_stroke_color else R.color.mtrl_outlined_stroke_color,
                                    activityContext(layout.context)?.theme
                            )
                            layout.setBoxStrokeColorStateList(colorStateList
                                    ?: ColorStateList.valueOf(if (hasFocus) highlightColor(layout) else outlineColor(layout.context)))
                        }
                    }
                },
                onChange = { duration: Long, byUser: Boolean ->
                    if (byUser) {
                        // Validation runs before the value is stored, so the error shows as soon
                        // as the user picks a duration shorter than the page's own.
                        validatePageDuration(minimumDuration, this@PullOutAnimations, duration)
                        val previousPageDuration = pageDuration

                        if (project.applyDurationToAll) {
                            for (page in project.pages)
                                page.pageDuration = duration
                        } else {
                            currentPage?.pageDuration = duration
                        }

                        updatePageProperties(this@PullOutAnimations, applyDuration = duration != previousPageDuration)
                    }
                }
        )

        // Also validates the initial value, so a stored duration already below the minimum shows
        // its error right away.
        validatePageDuration(minimumDuration, this, pageDurationToUse)
    }

    fun updatePageControls() {
        val pageCount = project.pages.size
        // Keeps the index in range after pages were removed. It also covers an empty project,
        // where `currentPage` then stays null.
        if (currentPageIndex >= pageCount) {
            currentPageIndex = 0
        }

        (findViewByIdCached(R.id.cbAnimateElementsTogether) as CheckBox).isChecked = currentPage?.animateElementsTogether == true

        (findViewByIdCached(R.id.bPages) as Button?)?.setIconResource(when {
            // Counts from 1 to 9 use a drawable looked up by name, for example 4 gives
            // `ic_filter_4_24dp`.
            pageCount < 1 -> R.drawable.ic_filter_none_24dp
            pageCount > 9 -> R.drawable.ic_filter_9_plus_24dp
            else -> resId("ic_filter_${pageCount}_24dp", "drawable")
        })
    }

    /**
     * Page and project updates fall through to the shared project-sync code at the end. Selection
     * and unlock events are handled and returned early, and every other command is ignored.
     */
    fun onEventMainThread(event: Event) {
        val command = event.command

        when (command) {
            "cmdUpdateCurrentPage", "cmdUpdateProjectInPageOrder" -> {}

            "cmdEditorElementsSelected" -> {
                // Captured before the selection changes, so the code can tell whether the leading
                // null entry must appear or disappear.
                val hadAnimatableElements = !animatableElements.isNullOrEmpty()

                @Suppress("UNCHECKED_CAST")
                selectedElements = event.data as List<EditorElement>
                if (selectedElements!!.isEmpty()) {
                    selectedElements = null
                }

                val hasAnimatableElements = !animatableElements.isNullOrEmpty()

                if (hasView(this)) {
                    (findViewByIdCached(R.id.cbApplyToAll) as CompoundButton?)?.let {
                        // The checkbox is shared. While the animation list is visible it shows the
                        // animation apply-to-all setting, otherwise the duration one.
                        it.isChecked = if (recyclerView.visibility == View.VISIBLE) {
                            (findViewByIdCached(R.id.cbApplyToAll) as TextView?)?.setText(R.string.apply_same_animation_to_all_pages)
                            project.applyAnimationToAll
                        } else {
                            (findViewByIdCached(R.id.cbApplyToAll) as TextView?)?.setText(R.string.apply_same_duration__to_all_pages)
                            project.applyDurationToAll
                        }
                    }
                }

                // The tooltip path below runs only when the event is flagged apply-to-all. Every
                // other selection event stops after refreshing the list.
                if (event.applyToAll != true) {
                    // A full refresh is needed when animatable elements appear or disappear,
                    // because fixedItems then gains or loses its leading null entry. Otherwise
                    // a rebind is enough.
                    if (hasAnimatableElements != hadAnimatableElements)
                        refresh()
                    else
                        notifyDataSetChanged()

                    if (hasAnimatableElements)
                        // Selecting an animatable element makes the "select elements" tooltip
                        // pointless, so it is closed.
                        tooltipSnackbarRef?.get()?.dismiss()
                    return
                }

                if (!hasAnimatableElements) {
                    // The tooltip is shown at most three times. The counter is stored only when it
                    // is dismissed, so a tooltip that is never dismissed does not count.
                    val seenTips = userPrefs().getInt("prefsKeyTimesSeenElementAnimationTooltip", 0)

                    if (seenTips < 3) {
                        showSnackbar(
                                R.string.select_one_or_more_elements_to_animate_them,
                                Snackbar.LENGTH_INDEFINITE,
                                colorOf(this, R.color.gray_themed),
                                android.R.string.ok
                        )?.let { snackbar ->
                            tooltipSnackbarRef = WeakReference(snackbar)
                            snackbar.addCallback(object : Snackbar.Callback() {
                                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                    tooltipSnackbarRef = null
                                    putInt(userPrefs(), "prefsKeyTimesSeenElementAnimationTooltip", seenTips + 1)
                                    // Removes itself so the callback fires only once per snackbar.
                                    transientBottomBar?.removeCallback(this)
                                }
                            })
                        }
                    }
                }
                return
            }

            "cmdNotifyProUnlocked" -> {
                (findViewByIdCached(R.id.tilPageDuration) as TextInputLayout?)?.endIconMode = TextInputLayout.END_ICON_NONE
                (findViewByIdCached(R.id.tilInOutDuration) as TextInputLayout?)?.endIconMode = TextInputLayout.END_ICON_NONE
                (findViewByIdCached(R.id.etPageDuration) as TextInputEditText?)?.isLongClickable = true
                (findViewByIdCached(R.id.etInOutDuration) as TextInputEditText?)?.isLongClickable = true
                return
            }

            else -> return
        }

        val eventProject = event.project
        // Events for another project are ignored. Only an equal project is adopted, and the
        // pre-update values are captured for comparison.
        if (eventProject == project) {
            val designId = currentPage?.designId
            val previousPageDuration = pageDuration
            val previousMinimumDuration = currentPage?.duration
            val previousInOutDuration = inOutDuration

            project = eventProject!!
            // Writes the new state back into the arguments so that rebuilding from the arguments
            // shows the latest project.
            arguments?.putString("argProject", project.toJsonString())

            if (command == "cmdUpdateCurrentPage") {
                val pageNumber = event.number
                // The event carries a one-based page number, so page 1 maps to index 0.
                currentPageIndex = pageNumber - 1
                arguments?.putInt("argEditorCurrentPage", pageNumber)
            }

            updatePageControls()

            // Controls are re-synced only when the same design is still shown. The page-duration
            // binding is rebuilt when either its value or its minimum changed.
            if (designId == currentPage?.designId) {
                if (previousPageDuration == pageDuration) {
                    if (previousMinimumDuration != currentPage?.duration)
                        updatePageDuration()
                } else {
                    updatePageDuration()
                }

                val newInOutDuration = inOutDuration
                if (previousInOutDuration != newInOutDuration) {
                    // The watcher is detached while the text is set, so this programmatic change
                    // does not run the watcher, and it is reattached afterwards.
                    inOutDurationWatcher?.let {
                        (findViewByIdCached(R.id.etInOutDuration) as TextView?)?.removeTextChangedListener(it)
                    }

                    (findViewByIdCached(R.id.etInOutDuration) as TextView?)?.setText(
                            formatDuration(LongArray(0), MsPlacesAccuracy.MS_500.places, newInOutDuration ?: defaultInOutDuration)
                    )

                    inOutDurationWatcher?.let {
                        (findViewByIdCached(R.id.etInOutDuration) as TextView?)?.addTextChangedListener(it)
                    }
                }
            }

            // A page switch can change which entry is highlighted, so every button is rebound.
            if (command == "cmdUpdateCurrentPage")
                notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = argsBundle(this)
        // Saved state wins over the arguments, and a blank `Project` is the last fallback so
        // `project` is always set.
        project = savedInstanceState?.let { projectFrom(it) } ?: projectFrom(args) ?: Project()
        // A missing page argument defaults to page 1, giving index 0.
        currentPageIndex = args.getInt("argEditorCurrentPage", 1) - 1
        // When saved state exists, only it is checked for restrictions; the arguments are not used
        // as a fallback.
        if ((savedInstanceState ?: args).containsKey("argRestrictions")) {
            restrictions = JSONObject((savedInstanceState ?: args).getString("argRestrictions")!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("argRestrictions", restrictions.toString())
        // Saved so `projectFrom` in `onCreate` can restore the edited project rather than the one
        // first passed in.
        outState.putString("argProject", project.toJsonString())
    }

    override fun onDestroyView() {
        // Closes the tooltip so it does not stay on screen after the panel's views are gone.
        tooltipSnackbarRef?.get()?.dismiss()
        super<ItemListAdapter>.onDestroyView()
    }

    /**
     * Found views are cached by id. Null results are not cached, so a later call retries the
     * lookup.
     */
    override fun findViewByIdCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutResource(): Int = R.layout.fragment_pull_out_animations

    override fun setupLayoutManager() {
        // Keeps the base setup and only turns the list horizontal.
        super<Recycler>.setupLayoutManager()
        (layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<String?> = ViewHolder(v)

    override fun getItemLayout(position: Int): Int = R.layout.item_animation

    /**
     * Parsed from config on every access. With animatable elements selected a null entry is put
     * first, so config ["a", "b"] becomes [null, "a", "b"]. Missing config gives an empty list.
     */
    override val fixedItems: List<String?> get() = Dorderio.config?.optJSONObject("animation")?.optJSONArray("animations")?.toString()?.let { json ->
        fromJson(json, object : TypeToken<ArrayList<String?>>() {}, "")?.also { list ->
            if (!animatableElements.isNullOrEmpty())
                list.add(0, null)
        }
    } ?: emptyList()

    override fun onEmptyContent() {}

    /**
     * New buttons change the list height, so the panel is re-measured.
     */
    override fun onItemsAdded(items: Collection<String?>) {
        super<Recycler>.onItemsAdded(items)
        updateHeight()
    }

    /**
     * Re-measures after the base handling, since a new configuration can change the laid-out size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super<ItemListAdapter>.onConfigurationChanged(newConfig)
        updateHeight()
    }
}

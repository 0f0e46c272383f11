package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import base.ScreenType
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.OnlineSearchBox
import androidx.annotation.StringRes
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.registerForEvents
import com.dorderio.app.utilities.unregisterFromEvents
import com.dorderio.app.fragments.editor.PersistentPagerActivity
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.obtainArguments
import com.solrelix.dorderio.R

/**
 * A media picker: tabs of the places that media can be taken from (the subclass adds them in
 * [addPickerButtons]) above the bar of the picked images, opened for the [pickingFlow] and
 * [pickerAction] of its intent; it closes once one of its pages hands on a pick for its flow
 * ("cmdMediaSelected").
 */
abstract class MediaPickerActivity : PersistentPagerActivity(), OnlineSearchBox {

    /** What the picker was opened for: the intent's "argMediaPickingFlow", when it names one. */
    open var pickingFlow: MediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE

    /** The same as [pickingFlow]; the picker reads and sets its flow under this name. */
    open var mediaPickingFlow: MediaPickingFlow
        get() = pickingFlow
        set(value) {
            pickingFlow = value
        }

    /** What the picked media are added as ("ADD_EXTRA", "ADD_AI"): the intent's "item"; null for a plain pick. */
    val pickerAction: String? get() = intent.getStringExtra("item")

    /** The same as [pickerAction]. */
    val pickerMode: String? get() = pickerAction

    /** The picker's name in analytics: its class and its flow. */
    open fun getScreenId(): String = "${javaClass.simpleName}_${mediaPickingFlow.name}"

    /** True when the pages are to offer no online sources: the intent's "argDisableOnlineOptions". */
    open var isOnlineOptionsDisabled = false

    /** Adds the picker's pages, with [addPage], before the pager is laid out: by default [addPickerOptions]. */
    open fun addPickerButtons() = addPickerOptions()

    /** Adds the picker's pages, for pickers that add them under this name. */
    open fun addPickerOptions() {}

    /** Adds [page] at the end under the title of [titleId]; [key] names its tab for tests and accessibility. */
    fun addPage(page: ScreenInfo, @StringRes titleId: Int, key: String? = null) = addPage(page, titleId, 0, 0, key, -1)

    /**
     * How many pages beside the current one stay loaded, so that each page keeps its list and
     * selection while the user goes between the tabs: all of them, unless [pickerAction] is
     * "ADD_EXTRA" ([addExtraPickerState]).
     */
    open val pickerState: Int
        get() = if (pickerAction == "ADD_EXTRA") addExtraPickerState else pages.size - 1

    /** [pickerState] when extra media are added ("ADD_EXTRA"): all the pages too. */
    open val addExtraPickerState: Int get() = pages.size - 1

    override val offscreenPageLimit: Int get() = pickerState.coerceAtLeast(1)

    override val isTabLayoutEnabled: Boolean get() = true

    /** A tap on the tab of the page shown takes its list back to the top. */
    override fun onTabReselected(position: Int) {
        (fragments[position] as? Recycler<*>)?.scrollToTop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getStringExtra("argMediaPickingFlow")?.let { name ->
            MediaPickingFlow.values().firstOrNull { it.name == name }?.let { mediaPickingFlow = it }
        }
        isOnlineOptionsDisabled = intent.getBooleanExtra("argDisableOnlineOptions", isOnlineOptionsDisabled)
        // The pages are in place before the pager is laid out in super.onCreate.
        if (pages.isEmpty())
            addPickerButtons()

        super.onCreate(savedInstanceState)
        registerForEvents(this)
        setUpListeners()
        refresh(0, screen, null)
        Analytics.track("Open media picker", mapOf("screen" to getScreenId()))
    }

    /** Lays the pager out, then lets the picker set up its own views in [onCreateView]. */
    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)
        onCreateView(savedInstanceState)
    }

    /** Sets up the picker's views beside the pager; they are all in place when it is called. */
    open fun onCreateView(savedInstanceState: Bundle?) {}

    override fun getLayoutResource() = R.layout.activity_media_picker

    override fun onPageAdded(index: Int, page: ScreenInfo, fragment: ScreenFragment) {
        super.onPageAdded(index, page, fragment)
        putPageArguments(index, page, fragment)
    }

    /** Each page picks for the picker's flow, and offers online sources unless they are disabled. */
    open fun putPageArguments(position: Int, page: ScreenInfo, pageFragment: ScreenFragment) {
        pageFragment.obtainArguments().putString("argMediaPickingFlow", mediaPickingFlow.name)
        pageFragment.obtainArguments().putBoolean("argDisableOnlineOptions", isOnlineOptionsDisabled)
    }

    /** A pick for this picker's flow ends the picker; the screen that opened it takes the pick. */
    override fun onEventMainThread(event: CommandEvent) {
        super<OnlineSearchBox>.onEventMainThread(event)
        if (event.command == "cmdMediaSelected" && (event.flow == null || event.flow == mediaPickingFlow))
            finish()
    }

    override fun onDestroy() {
        unregisterFromEvents(this)
        super.onDestroy()
    }

    override val activity: Activity get() = this

    override val searchField: EditText? get() = findViewById(R.id.etSearch)

    override val clearButton: View? get() = findViewById(R.id.ivClearSearch)

    override val searchOptionsButton: View? get() = findViewById(R.id.ivSearchOptions)

    override val searchContainer: View? get() = findViewById(R.id.llSearch)

    /** The screen of the page shown. */
    override val screen: ScreenType get() = pages.getOrNull(currentPage) as? Screen ?: Screen.DEVICE_PHOTO_PICKER

    /** The hint of [screen]'s search, unless [hintRes] names one. */
    override fun getSearchHint(hintRes: Int, screen: ScreenType): Int = if (hintRes != 0) hintRes else getSearchHintRes(screen)

    /** The search box follows the page shown: its hint, and whether that page searches at all. */
    override fun onPageChanged(position: Int) {
        super.onPageChanged(position)
        refresh(0, screen, fragments[position])
    }

    /** Each picker, for each flow, starts on the tab that the user last took in it. */
    override val tabName: String get() = getScreenId()
}

/*
 * Shows a card of reader settings (page transition, page layout, scroll direction, theme, keeping
 * the screen awake and stylus use) and reports the user's picks through an OnModeChangedListener.
 * Each constructor inflates the layout, finds the child views and wires them up. A button click
 * goes through an on*Click method to the matching set*Mode call with notifyListener true. That
 * call stores the value in a private field, refreshes which buttons are activated, and notifies
 * the listener only when the value actually changed. Host code calls the same setters with
 * notification off to mirror its current configuration, and continuous transition mode locks the
 * layout buttons after every setter.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.hardware.input.InputManager
import android.os.Build
import android.util.AttributeSet
import android.view.InputDevice
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.compose.runtime.internal.StabilityInferred
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Utilities
import com.dorderio.core.base.accentColor
import com.dorderio.core.util.inflateInto
import com.dorderio.core.util.inputManager
import com.dorderio.core.util.logException
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.utils.PdfLog
import java.util.EnumSet
import java.util.concurrent.CancellationException

/**
 * Holds the selected modes in nullable private fields, so nothing is marked as selected until the
 * host calls the matching setters.
 */
@StabilityInferred(parameters = 0)
class SettingsModePicker : CardView {

    /**
     * createThemedContext runs inside the super(...) argument, so the card and its inflated
     * children use the settings dialog style. The three constructors repeat the same body, so any
     * change here has to be made in all three.
     */
    constructor(context: Context) : super(createThemedContext(context)) {
        // Inflation has to happen before the findViewById calls below, because they look up
        // children of the inflated layout.
        inflateInto(R.layout.pspdf__view_settings_mode_picker, true)

        transitionJumpButton = findViewById(R.id.pspdf__transition_jump_button)
        transitionContinuousButton = findViewById(R.id.pspdf__transition_continuous_button)
        layoutSingleButton = findViewById(R.id.pspdf__layout_single_button)
        layoutDoubleButton = findViewById(R.id.pspdf__layout_double_button)
        layoutAutoButton = findViewById(R.id.pspdf__layout_auto_button)
        scrollHorizontalButton = findViewById(R.id.pspdf__scroll_horizontal_button)
        scrollVerticalButton = findViewById(R.id.pspdf__scroll_vertical_button)
        themeDefaultButton = findViewById(R.id.pspdf__theme_default_button)
        themeNightButton = findViewById(R.id.pspdf__theme_night_button)
        screenAwakeSeparator = findViewById(R.id.pspdf__screen_awake_separator)
        screenAwakeContainer = findViewById(R.id.pspdf__screen_awake_container)
        screenAwakeSwitch = findViewById(R.id.pspdf__screen_awake_switch)
        useStylusContainer = findViewById(R.id.pspdf__use_stylus_container)
        useStylusSwitch = findViewById(R.id.pspdf__use_stylus_switch)

        // Each button is bound to a fixed enum value. Clicks always pass notifyListener = true,
        // unlike the setters' default of false.
        transitionJumpButton.setOnClickListener { onTransitionClick(PageScrollMode.PER_PAGE, it) }
        transitionContinuousButton.setOnClickListener { onTransitionClick(PageScrollMode.CONTINUOUS, it) }
        layoutSingleButton.setOnClickListener { onLayoutClick(PageLayoutMode.SINGLE, it) }
        layoutDoubleButton.setOnClickListener { onLayoutClick(PageLayoutMode.DOUBLE, it) }
        layoutAutoButton.setOnClickListener { onLayoutClick(PageLayoutMode.AUTO, it) }
        scrollHorizontalButton.setOnClickListener { onScrollClick(PageScrollDirection.HORIZONTAL, it) }
        scrollVerticalButton.setOnClickListener { onScrollClick(PageScrollDirection.VERTICAL, it) }
        themeDefaultButton.setOnClickListener { onThemeClick(ThemeMode.DEFAULT, it) }
        themeNightButton.setOnClickListener { onThemeClick(ThemeMode.NIGHT, it) }

        // Only DEFAULT and NIGHT are passed here, and createThemeIcon builds a state-dependent
        // icon for both of them.
        themeDefaultButton.icon.setImageDrawable(createThemeIcon(ThemeMode.DEFAULT))
        themeNightButton.icon.setImageDrawable(createThemeIcon(ThemeMode.NIGHT))

        // Toggling the switch is turned into a timeout value and reported through
        // onScreenTimeoutChanged.
        screenAwakeSwitch.setOnCheckedChangeListener(
            getOnScreenTimeoutChangeListener()
        )
        useStylusSwitch.setOnCheckedChangeListener(getOnUseStylusChangeListener())
    }

    /**
     * Same setup as the single-argument constructor, with the XML attributes passed on to
     * CardView.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(createThemedContext(context), attrs) {
        inflateInto(R.layout.pspdf__view_settings_mode_picker, true)

        transitionJumpButton = findViewById(R.id.pspdf__transition_jump_button)
        transitionContinuousButton = findViewById(R.id.pspdf__transition_continuous_button)
        layoutSingleButton = findViewById(R.id.pspdf__layout_single_button)
        layoutDoubleButton = findViewById(R.id.pspdf__layout_double_button)
        layoutAutoButton = findViewById(R.id.pspdf__layout_auto_button)
        scrollHorizontalButton = findViewById(R.id.pspdf__scroll_horizontal_button)
        scrollVerticalButton = findViewById(R.id.pspdf__scroll_vertical_button)
        themeDefaultButton = findViewById(R.id.pspdf__theme_default_button)
        themeNightButton = findViewById(R.id.pspdf__theme_night_button)
        screenAwakeSeparator = findViewById(R.id.pspdf__screen_awake_separator)
        screenAwakeContainer = findViewById(R.id.pspdf__screen_awake_container)
        screenAwakeSwitch = findViewById(R.id.pspdf__screen_awake_switch)
        useStylusContainer = findViewById(R.id.pspdf__use_stylus_container)
        useStylusSwitch = findViewById(R.id.pspdf__use_stylus_switch)

        transitionJumpButton.setOnClickListener { onTransitionClick(PageScrollMode.PER_PAGE, it) }
        transitionContinuousButton.setOnClickListener { onTransitionClick(PageScrollMode.CONTINUOUS, it) }
        layoutSingleButton.setOnClickListener { onLayoutClick(PageLayoutMode.SINGLE, it) }
        layoutDoubleButton.setOnClickListener { onLayoutClick(PageLayoutMode.DOUBLE, it) }
        layoutAutoButton.setOnClickListener { onLayoutClick(PageLayoutMode.AUTO, it) }
        scrollHorizontalButton.setOnClickListener { onScrollClick(PageScrollDirection.HORIZONTAL, it) }
        scrollVerticalButton.setOnClickListener { onScrollClick(PageScrollDirection.VERTICAL, it) }
        themeDefaultButton.setOnClickListener { onThemeClick(ThemeMode.DEFAULT, it) }
        themeNightButton.setOnClickListener { onThemeClick(ThemeMode.NIGHT, it) }

        themeDefaultButton.icon.setImageDrawable(createThemeIcon(ThemeMode.DEFAULT))
        themeNightButton.icon.setImageDrawable(createThemeIcon(ThemeMode.NIGHT))

        screenAwakeSwitch.setOnCheckedChangeListener(
            getOnScreenTimeoutChangeListener()
        )
        useStylusSwitch.setOnCheckedChangeListener(getOnUseStylusChangeListener())
    }

    /**
     * Same setup again, with the default style attribute also passed on to CardView.
     */
    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(createThemedContext(context), attrs, defStyleAttr) {
        inflateInto(R.layout.pspdf__view_settings_mode_picker, true)

        transitionJumpButton = findViewById(R.id.pspdf__transition_jump_button)
        transitionContinuousButton = findViewById(R.id.pspdf__transition_continuous_button)
        layoutSingleButton = findViewById(R.id.pspdf__layout_single_button)
        layoutDoubleButton = findViewById(R.id.pspdf__layout_double_button)
        layoutAutoButton = findViewById(R.id.pspdf__layout_auto_button)
        scrollHorizontalButton = findViewById(R.id.pspdf__scroll_horizontal_button)
        scrollVerticalButton = findViewById(R.id.pspdf__scroll_vertical_button)
        themeDefaultButton = findViewById(R.id.pspdf__theme_default_button)
        themeNightButton = findViewById(R.id.pspdf__theme_night_button)
        screenAwakeSeparator = findViewById(R.id.pspdf__screen_awake_separator)
        screenAwakeContainer = findViewById(R.id.pspdf__screen_awake_container)
        screenAwakeSwitch = findViewById(R.id.pspdf__screen_awake_switch)
        useStylusContainer = findViewById(R.id.pspdf__use_stylus_container)
        useStylusSwitch = findViewById(R.id.pspdf__use_stylus_switch)

        transitionJumpButton.setOnClickListener { onTransitionClick(PageScrollMode.PER_PAGE, it) }
        transitionContinuousButton.setOnClickListener { onTransitionClick(PageScrollMode.CONTINUOUS, it) }
        layoutSingleButton.setOnClickListener { onLayoutClick(PageLayoutMode.SINGLE, it) }
        layoutDoubleButton.setOnClickListener { onLayoutClick(PageLayoutMode.DOUBLE, it) }
        layoutAutoButton.setOnClickListener { onLayoutClick(PageLayoutMode.AUTO, it) }
        scrollHorizontalButton.setOnClickListener { onScrollClick(PageScrollDirection.HORIZONTAL, it) }
        scrollVerticalButton.setOnClickListener { onScrollClick(PageScrollDirection.VERTICAL, it) }
        themeDefaultButton.setOnClickListener { onThemeClick(ThemeMode.DEFAULT, it) }
        themeNightButton.setOnClickListener { onThemeClick(ThemeMode.NIGHT, it) }

        themeDefaultButton.icon.setImageDrawable(createThemeIcon(ThemeMode.DEFAULT))
        themeNightButton.icon.setImageDrawable(createThemeIcon(ThemeMode.NIGHT))

        screenAwakeSwitch.setOnCheckedChangeListener(
            getOnScreenTimeoutChangeListener()
        )
        useStylusSwitch.setOnCheckedChangeListener(getOnUseStylusChangeListener())
    }

    companion object {
        /**
         * Short alias so the visibility code below reads View.GONE as GONE.
         */
        private const val GONE = View.GONE

        /**
         * Lives in the companion object because it is called before super() runs, when no instance
         * members can be used yet. It reads one attribute from the caller's theme and wraps the
         * context with the resulting style.
         */
        fun createThemedContext(context: Context): Context {
            // Falls back to the public settings dialog style when the theme doesn't set one.
            val array: TypedArray = context.theme.obtainStyledAttributes(intArrayOf(R.attr.pspdf__settingsDialogStyle))
            val resourceId = array.getResourceId(0, R.style.PSPDFKit_SettingsDialog_Public)
            // The TypedArray is recycled once the id has been read. The plain resource id stays
            // valid after recycling.
            array.recycle()
            return ContextThemeWrapper(context, resourceId)
        }
    }

    /**
     * Receives user-driven changes only. Setters called with notifyListener false never reach it.
     * From this class, onScreenTimeoutChanged only ever receives Long.MAX_VALUE or 0.
     */
    interface OnModeChangedListener {
        fun onTransitionModeChanged(scrollMode: PageScrollMode)
        fun onScrollDirectionChanged(scrollDirection: PageScrollDirection)
        fun onLayoutModeChanged(layoutMode: PageLayoutMode)
        fun onThemeModeChanged(themeMode: ThemeMode)
        fun onScreenTimeoutChanged(screenTimeoutMillis: Long)
        fun onUseStylusChanged(useStylus: Boolean)
    }

    // region Views
    private val transitionJumpButton: SettingsModePickerItem
    private val transitionContinuousButton: SettingsModePickerItem
    private val layoutSingleButton: SettingsModePickerItem
    private val layoutDoubleButton: SettingsModePickerItem
    private val layoutAutoButton: SettingsModePickerItem
    private val scrollHorizontalButton: SettingsModePickerItem
    private val scrollVerticalButton: SettingsModePickerItem
    private val themeDefaultButton: SettingsModePickerItem
    private val themeNightButton: SettingsModePickerItem
    /**
     * The screen-awake separator and container are always shown or hidden together, both in
     * setItemsVisibility and in setScreenTimeoutMode.
     */
    private val screenAwakeSeparator: View
    private val screenAwakeContainer: LinearLayout
    private val screenAwakeSwitch: CompoundButton
    private val useStylusContainer: LinearLayout
    private val useStylusSwitch: CompoundButton
    // endregion

    private fun onTransitionClick(
        transition: PageScrollMode,
        view: View
    ) {
        // The click path always notifies the listener, but only if the mode differs from the
        // stored one. Clicking the already selected button does nothing except re-run the layout
        // lock.
        setTransitionMode(transition, true)
    }

    private fun onLayoutClick(
        layout: PageLayoutMode,
        view: View
    ) {
        setLayoutMode(layout, true)
    }

    private fun onScrollClick(
        scroll: PageScrollDirection,
        view: View
    ) {
        setScrollMode(scroll, true)
    }

    private fun onThemeClick(
        theme: ThemeMode,
        view: View
    ) {
        setThemeMode(theme, true)
    }

    /**
     * Builds a new listener on each call. It is used both in the constructors and when
     * setScreenTimeoutMode re-attaches the listener after changing the switch in code.
     */
    private fun getOnScreenTimeoutChangeListener() =
        CompoundButton.OnCheckedChangeListener { buttonView, keepOn ->
            onScreenTimeoutToggled( buttonView, keepOn)
        }

    private fun onScreenTimeoutToggled(buttonView: CompoundButton, value: Boolean) {
        // Maps the switch to the two timeout values that setScreenTimeoutMode treats as toggle
        // states. For example, checked gives Long.MAX_VALUE and unchecked gives 0L.
        listener?.onScreenTimeoutChanged(if (value) Long.MAX_VALUE else 0L)
    }

    /**
     * Same pattern as the screen-timeout listener. setUseStylus uses it to re-attach the listener
     * after a change made in code.
     */
    private fun getOnUseStylusChangeListener() =
        CompoundButton.OnCheckedChangeListener { buttonView, enabled ->
            onUseStylusToggled(buttonView, enabled)
        }

    private fun onUseStylusToggled(buttonView: CompoundButton, value: Boolean) {
        // Forwards the new switch state unchanged. It is a no-op while no listener is set.
        listener?.onUseStylusChanged(value)
    }

    /**
     * Null until setOnModeChangedListener is called. Every notification uses a safe call, so
     * changes made before then are silently not reported.
     */
    private var listener: OnModeChangedListener? = null

    /**
     * All four start as null. The first setter call with any value therefore counts as a change
     * and refreshes the buttons, and while a field is null its update*State method activates no
     * button.
     */
    private var transitionMode: PageScrollMode? = null
    private var layoutMode: PageLayoutMode? = null
    private var scrollDirection: PageScrollDirection? = null
    private var themeMode: ThemeMode? = null
    /**
     * Starts at 0, so setItemsVisibility shows the screen-awake row before setScreenTimeoutMode
     * has ever been called, provided SCREEN_AWAKE is requested.
     */
    private var screenTimeoutMillis: Long = 0

    /**
     * Returns a StateListDrawable with an activated variant and a fallback variant. The activated
     * variant passes white as the first colour to Utilities.create, and the fallback passes the
     * accent colour. The second colour is white for DEFAULT and black for NIGHT. Any other theme
     * is logged and gives null.
     */
    fun createThemeIcon(theme: ThemeMode): StateListDrawable? {
        val tintColor = accentColor
        val stateList = StateListDrawable()
        when (theme) {
            ThemeMode.DEFAULT -> {
                stateList.addState(
                    intArrayOf(android.R.attr.state_activated),
                    Utilities.create(Color.WHITE, Color.WHITE)
                )
                // A StateListDrawable uses the first entry whose states match. The empty state set
                // matches every state, so it must be added after the activated entry or it would
                // hide it.
                stateList.addState(
                    intArrayOf(),
                    Utilities.create(tintColor, Color.WHITE)
                )
            }
            ThemeMode.NIGHT -> {
                stateList.addState(
                    intArrayOf(android.R.attr.state_activated),
                    Utilities.create(Color.WHITE, Color.BLACK)
                )
                stateList.addState(
                    intArrayOf(),
                    Utilities.create(tintColor, Color.BLACK)
                )
            }
            else -> {
                // Logs the unhandled theme value. Callers then get null instead of an icon.
                PdfLog.e("PSPDFKit.SettingsModePicker", "Theme %s mode not handled", theme)
                return null
            }
        }
        return stateList
    }

    /**
     * Walks every input device id and stops at the first device that reports a stylus source. It
     * returns false when there are no devices or none of them has a stylus. A
     * CancellationException is rethrown, and any other Throwable is logged and treated as "no
     * stylus".
     */
    fun hasStylusInput(): Boolean {
        return try {
            val inputManager: InputManager = context.inputManager
            var stylusFound = false
            for (deviceId in inputManager.inputDeviceIds) {
                val inputDevice: InputDevice? = inputManager.getInputDevice(deviceId)
                // A null device is skipped. SOURCE_BLUETOOTH_STYLUS only exists from API 23 (M),
                // so the SDK check guards that second test on older devices.
                if ((inputDevice != null && inputDevice.supportsSource(InputDevice.SOURCE_STYLUS))
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && inputDevice != null && inputDevice.supportsSource(
                        InputDevice.SOURCE_BLUETOOTH_STYLUS
                    ))
                ) {
                    stylusFound = true
                    break
                }
            }
            stylusFound
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logException(6, e)
            false
        }
    }

    /**
     * Returns true when the layout buttons were locked because of the continuous transition mode.
     */
    fun updateLayoutButtonsEnabled(): Boolean {
        // Only allow to choose a specific layout mode, when we are not in continuous mode.
        var layoutLocked = false
        // In continuous mode the buttons are forced to show AUTO as activated and all three are
        // disabled, but the layoutMode field is left alone. For example, with layoutMode DOUBLE,
        // switching to CONTINUOUS shows AUTO locked. A later setTransitionMode(PER_PAGE) gets
        // false back here and calls updateLayoutState, which re-activates DOUBLE.
        if (transitionMode === PageScrollMode.CONTINUOUS) {
            // Re-set the state, when switching from one mode to another.
            layoutSingleButton.isActivated = false
            layoutDoubleButton.isActivated = false
            layoutAutoButton.isActivated = true
            layoutSingleButton.isEnabled = false
            layoutDoubleButton.isEnabled = false
            layoutAutoButton.isEnabled = false
            layoutLocked = true
        }
        // Only setTransitionMode uses this result. The other setters call this method just to
        // re-apply the lock.
        return layoutLocked
    }

    /**
     * Gives callers a listener that behaves like the ones wired in the constructors, including
     * notifying the listener.
     */
    fun getLayoutClickListener(layout: PageLayoutMode): View.OnClickListener {
        return View.OnClickListener { v: View -> onLayoutClick(layout, v) }
    }

    /**
     * The identity check means the state is refreshed and the listener notified only on a real
     * change. Passing the current mode again still re-runs the lock.
     */
    fun setLayoutMode(layout: PageLayoutMode, notifyListener: Boolean) {
        if (layoutMode !== layout) {
            layoutMode = layout
            updateLayoutState()
            if (notifyListener) {
                listener?.onLayoutModeChanged(layout)
            }
        }
        // Must come after updateLayoutState, which enables all layout buttons. For example, in
        // continuous mode setLayoutMode(SINGLE) first activates and enables SINGLE, then this call
        // disables the buttons again and shows AUTO.
        updateLayoutButtonsEnabled()
    }

    fun getScrollClickListener(scroll: PageScrollDirection): View.OnClickListener {
        return View.OnClickListener { v: View -> onScrollClick(scroll, v) }
    }

    fun getThemeClickListener(theme: ThemeMode): View.OnClickListener {
        return View.OnClickListener { v: View -> onThemeClick(theme, v) }
    }

    fun getTransitionClickListener(transition: PageScrollMode): View.OnClickListener {
        return View.OnClickListener { v: View -> onTransitionClick(transition, v) }
    }

    /**
     * Controls the items visible in menu.
     *
     * @param settingsMenuItemShown set of menu items to show.
     */
    fun setItemsVisibility(settingsMenuItemShown: EnumSet<SettingsMenuItemType>) {
        // Set the visibility of items visible depending on the configuration.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_TRANSITION)) {
            // The layout separator is first set from PAGE_TRANSITION alone, and the layout block
            // below can then override it.
            findViewById<View>(R.id.pspdf__transition_header).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__transition_container).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__layout_separator).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.pspdf__transition_header).visibility = GONE
            findViewById<View>(R.id.pspdf__transition_container).visibility = GONE
            findViewById<View>(R.id.pspdf__layout_separator).visibility = GONE
        }
        // Together with the block above, the layout separator ends up visible only when both
        // PAGE_TRANSITION and PAGE_LAYOUT are in the set. For example, {PAGE_TRANSITION} alone
        // shows it first, then the else branch here hides it. {PAGE_LAYOUT} alone leaves it hidden
        // from the first block.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_LAYOUT)) {
            findViewById<View>(R.id.pspdf__layout_header).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__layout_container).visibility = View.VISIBLE
            if (settingsMenuItemShown.contains(SettingsMenuItemType.PAGE_TRANSITION)) {
                findViewById<View>(R.id.pspdf__layout_separator).visibility = View.VISIBLE
            }
        } else {
            findViewById<View>(R.id.pspdf__layout_header).visibility = GONE
            findViewById<View>(R.id.pspdf__layout_container).visibility = GONE
            findViewById<View>(R.id.pspdf__layout_separator).visibility = GONE
        }
        if (settingsMenuItemShown.contains(SettingsMenuItemType.SCROLL_DIRECTION)) {
            findViewById<View>(R.id.pspdf__scroll_header).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__scroll_container).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__scroll_separator).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.pspdf__scroll_header).visibility = GONE
            findViewById<View>(R.id.pspdf__scroll_container).visibility = GONE
            findViewById<View>(R.id.pspdf__scroll_separator).visibility = GONE
        }
        if (settingsMenuItemShown.contains(SettingsMenuItemType.THEME)) {
            findViewById<View>(R.id.pspdf__theme_header).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__theme_container).visibility = View.VISIBLE
            findViewById<View>(R.id.pspdf__theme_separator).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.pspdf__theme_header).visibility = GONE
            findViewById<View>(R.id.pspdf__theme_container).visibility = GONE
            findViewById<View>(R.id.pspdf__theme_separator).visibility = GONE
        }
        // The row appears only when it is requested and the stored timeout is one of the two
        // values the switch can represent. For example, a timeout of 30000 hides the row even if
        // SCREEN_AWAKE is requested.
        if (settingsMenuItemShown.contains(SettingsMenuItemType.SCREEN_AWAKE)
            && (screenTimeoutMillis == 0L || screenTimeoutMillis == Long.MAX_VALUE)
        ) {
            screenAwakeContainer.visibility = View.VISIBLE
            screenAwakeSeparator.visibility = View.VISIBLE
        } else {
            screenAwakeContainer.visibility = GONE
            screenAwakeSeparator.visibility = GONE
        }
        // The stylus row ignores the requested item set and depends only on the device. It
        // re-queries all input devices on every call.
        if (!hasStylusInput()) {
            // If the device doesn't have or support any stylus, hide the stylus setting.
            useStylusContainer.visibility = GONE
        } else {
            useStylusContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Passing null stops all further notifications.
     */
    fun setOnModeChangedListener(listener: OnModeChangedListener?) {
        this.listener = listener
    }

    /**
     * Applies a layout mode from outside without calling back into the listener.
     */
    fun setPageLayoutMode(layout: PageLayoutMode) {
        setLayoutMode(layout, false)
    }

    /**
     * The stored value also feeds the visibility check in setItemsVisibility. Any value other than
     * 0 or Long.MAX_VALUE hides the row and leaves the switch with no listener until a later call
     * passes 0 or Long.MAX_VALUE.
     */
    fun setScreenTimeoutMode(screenTimeoutMillis: Long) {
        this.screenTimeoutMillis = screenTimeoutMillis
        if (screenTimeoutMillis == 0L) {
            screenAwakeSeparator.visibility = View.VISIBLE
            screenAwakeContainer.visibility = View.VISIBLE
            // The listener is detached while the switch is set in code, so this update does not
            // echo back as onScreenTimeoutChanged.
            screenAwakeSwitch.setOnCheckedChangeListener(null)
            screenAwakeSwitch.isChecked = false
            screenAwakeSwitch.setOnCheckedChangeListener(
                getOnScreenTimeoutChangeListener()
            )
        } else if (screenTimeoutMillis == Long.MAX_VALUE) {
            screenAwakeSeparator.visibility = View.VISIBLE
            screenAwakeContainer.visibility = View.VISIBLE
            screenAwakeSwitch.setOnCheckedChangeListener(null)
            screenAwakeSwitch.isChecked = true
            screenAwakeSwitch.setOnCheckedChangeListener(
                getOnScreenTimeoutChangeListener()
            )
        } else {
            screenAwakeSeparator.visibility = GONE
            screenAwakeContainer.visibility = GONE
            screenAwakeSwitch.setOnCheckedChangeListener(null)
        }
    }

    /**
     * Sets the scroll direction for the currently open PDF document.
     *
     * @param scroll Scroll direction of the page.
     */
    fun setScrollMode(scroll: PageScrollDirection, notifyListener: Boolean = false) {
        // Besides the activated state, a change also swaps the continuous-transition icon to match
        // the direction. For example, HORIZONTAL selects the horizontal continuous icon.
        if (scrollDirection !== scroll) {
            scrollDirection = scroll
            transitionContinuousButton.setIcon(
                if (scroll === PageScrollDirection.HORIZONTAL) R.drawable.pspdf__ic_settings_continuous_horizontal
                else R.drawable.pspdf__ic_settings_continuous_vertical
            )
            updateScrollState()
            if (notifyListener) {
                listener?.onScrollDirectionChanged(scroll)
            }
        }
        // Re-applies the continuous-mode lock, which this setter does not otherwise affect.
        updateLayoutButtonsEnabled()
    }

    fun setThemeMode(theme: ThemeMode, notifyListener: Boolean = false) {
        if (themeMode !== theme) {
            themeMode = theme
            // Refreshes only the two theme buttons. The icons themselves stay fixed and react to
            // the activated state.
            updateThemeState()
            if (notifyListener) {
                listener?.onThemeModeChanged(theme)
            }
        }
        // Re-applies the continuous-mode lock, which this setter does not otherwise affect.
        updateLayoutButtonsEnabled()
    }

    fun setTransitionMode(transition: PageScrollMode, notifyListener: Boolean = false) {
        if (transitionMode !== transition) {
            transitionMode = transition
            // Updates the two transition buttons before the layout lock is re-evaluated below.
            updateTransitionState()
            if (notifyListener) {
                listener?.onTransitionModeChanged(transition)
            }
        }
        // When the mode is not continuous, this restores the layout buttons from the stored
        // layoutMode and re-enables them, undoing any earlier lock.
        if (!updateLayoutButtonsEnabled()) {
            updateLayoutState()
            layoutSingleButton.isEnabled = true
            layoutDoubleButton.isEnabled = true
            layoutAutoButton.isEnabled = true
        }
    }

    fun setUseStylus(useStylus: Boolean) {
        // The listener is detached while setting the state in code, so the host is not told about
        // a value it supplied itself.
        useStylusSwitch.setOnCheckedChangeListener(null)
        useStylusSwitch.isChecked = useStylus
        useStylusSwitch.setOnCheckedChangeListener(
            getOnUseStylusChangeListener()
        )
    }

    /**
     * Activates the button matching layoutMode, or none while it is null, and enables all three.
     * In continuous mode, callers must call updateLayoutButtonsEnabled afterwards to lock them
     * again.
     */
    fun updateLayoutState() {
        layoutSingleButton.isActivated = layoutMode === PageLayoutMode.SINGLE
        layoutDoubleButton.isActivated = layoutMode === PageLayoutMode.DOUBLE
        layoutAutoButton.isActivated = layoutMode === PageLayoutMode.AUTO

        layoutSingleButton.isEnabled = true
        layoutDoubleButton.isEnabled = true
        layoutAutoButton.isEnabled = true
    }

    fun updateScrollState() {
        // At most one direction button is activated, and neither while scrollDirection is null.
        scrollHorizontalButton.isActivated = scrollDirection === PageScrollDirection.HORIZONTAL
        scrollVerticalButton.isActivated = scrollDirection === PageScrollDirection.VERTICAL
    }

    fun updateThemeState() {
        // At most one theme button is activated, and neither while themeMode is null.
        themeDefaultButton.isActivated = themeMode === ThemeMode.DEFAULT
        themeNightButton.isActivated = themeMode === ThemeMode.NIGHT
    }

    fun updateTransitionState() {
        // At most one transition button is activated, and neither while transitionMode is null.
        transitionJumpButton.isActivated = transitionMode === PageScrollMode.PER_PAGE
        transitionContinuousButton.isActivated = transitionMode === PageScrollMode.CONTINUOUS
    }
}

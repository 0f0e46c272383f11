/*
 * Hosts a paged media picker where each tab is a source screen chosen from the launching intent's
 * flow, mode and brand-kit flags, plus an AI image screen driven by a lazily built handler.
 * onCreate reads the extras into fields before calling the superclass, addPickerOptions registers
 * tabs in display order, and putPageArguments copies the same flags into each page fragment.
 * Selections from the picker view model are broadcast as a CommandEvent, after which the activity
 * finishes. AI requests arrive as CommandEvents, as a pending intent extra or through the ADD_AI
 * mode, and the handler is released in onDestroy.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.feature.gallaVex.AiPickerHost
import com.dorderio.app.feature.gallaVex.AiScreenHandler
import com.dorderio.app.fragments.create.MediaPicker
import com.dorderio.app.fragments.create.MediaPickerAction
import com.dorderio.app.fragments.create.MediaPickerEffect
import com.dorderio.app.fragments.create.MediaPickerViewModel
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.aiCredits
import com.dorderio.app.utilities.canUseStock
import com.dorderio.app.utilities.currentCompany
import com.dorderio.app.utilities.hasCompanyAssets
import com.dorderio.app.utilities.isAiDisabled
import com.dorderio.app.utilities.isBrandKitEnabled
import com.dorderio.app.utilities.isProUnlocked
import com.dorderio.app.utilities.isUploadsDisabled
import com.dorderio.app.utilities.showAiPrompt
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.Prefs
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.resFormat
import com.dorderio.core.base.resPlurals
import com.dorderio.core.base.resString
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.fragmentArgs
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.nullIfEmpty
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint(MediaPickerActivity::class)
class PhotoPickerActivity : Hilt_PhotoPickerActivity, AiPickerHost {
    constructor() : super()

    /**
     * Enum entry read from the intent by ordinal; null means pages get a context computed per tab
     * in putPageArguments.
     */
    private var brandKitContext: BrandKitContext? = null
    /**
     * When true, stock, gallery, Facebook and "more" tabs are left out and, if no context was
     * passed, the context becomes COMPANY_ASSETS.
     */
    var brandAssetsOnly = false
    private var automationFlow = false
    private var folderId = 0L
    override var mediaPickingFlow: MediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE
    /**
     * Empty means no workspace was given; page fragments only receive it when it is non-empty.
     */
    private var onboardingWorkspaceForCustomization = ""
    private var showAi = true

    override val addImagesLabel by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvAddImages) }

    private val addImagesButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.bAddImages)
    }
    private val composeView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ComposeView>(R.id.composeView)
    }
    private val mediaPickerViewModel by viewModels<MediaPickerViewModel>()
    /**
     * Built on first access and reads brandKitContext and pickerMode at that moment, so it must
     * not be touched before onCreate has set brandKitContext.
     */
    private val aiScreenHandler by lazy {
        AiScreenHandler.create(
            activity = this,
            resourceOwner = this,
            composeView = composeView,
            initialBrandKitContext = brandKitContext,
            fromOnboarding = pickerMode != "ADD_AI",
        )
    }

    /**
     * Each PagerHost add call appends a tab, so the order of the blocks below is the tab order:
     * MLS, stock, gallery, brand-kit assets, Facebook, previously uploaded, more.
     */
    override fun addPickerOptions() {
        // Onboarding is assumed until the "prefsKeyNew" preference is true.
        val isOnboarding = !Prefs.getBoolean(userPrefs(), "prefsKeyNew")

        if (intent.hasExtra("argMlsImages"))
            PagerHost.addPageTitle(this, Screen.MLS_PHOTO_PICKER, currentCompany()?.name ?: "MLS", key = imagePicker.button.mls.key)

        if (!brandAssetsOnly && canUseStock()) {
            if (mediaPickingFlow == MediaPickingFlow.REMOVE_BACKGROUND) {
                // Only offer my own images/assets
            } else if (mediaPickingFlow == MediaPickingFlow.ADD_IMAGE) {
                // Only offer my own images/assets
            } else {
                // QR_IMAGE offers photo stock only with brand kit enabled; any other flow whose
                // name holds IMAGE or BACKGROUND, such as LIBRARY_BACKGROUND, does too, while
                // LIBRARY_LOGO falls to the element stock below.
                val includeImages = if (mediaPickingFlow == MediaPickingFlow.QR_IMAGE)
                    isBrandKitEnabled
                else
                    mediaPickingFlow.name.run { contains("IMAGE") || contains("BACKGROUND") }

                if (includeImages) {
                    PagerHost.addPageRes(this, Screen.ONLINE_PHOTO_PICKER, R.string.stock, key = imagePicker.button.stock.key)
                }
                else if (
                    mediaPickingFlow == MediaPickingFlow.LIBRARY_LOGO ||
                    mediaPickingFlow == MediaPickingFlow.LIBRARY_ICON ||
                    mediaPickingFlow == MediaPickingFlow.EDITOR_QR_LOGO ||
                    mediaPickingFlow == MediaPickingFlow.QR_LOGO && isBrandKitEnabled
                ) {
                    PagerHost.addPageRes(this, Screen.ONLINE_ELEMENT_PICKER, R.string.stock, key = imagePicker.button.stock.key)
                }
            }
        }

        if (!brandAssetsOnly)
            PagerHost.addPageRes(this, Screen.DEVICE_PHOTO_PICKER, R.string.gallery, key = imagePicker.button.gallery.key)

        if ((isOnboarding || !automationFlow) && isBrandKitEnabled) {
            val businessesTerm = resString(if (brandKitContext?.isWorkspace() == true) R.string.workspace_assets else R.string.my_assets)

            // This test is repeated in putPageArguments; changing one without the other puts the
            // wrong brand-kit context on these tabs.
            if (
                automationFlow ||
                !mediaPickingFlow.name.startsWith("LIBRARY") ||
                mediaPickingFlow == MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO
            ) {
                val screen = when (mediaPickingFlow) {
                    MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.EDITOR_QR_LOGO, MediaPickingFlow.QR_LOGO -> Screen.BRAND_KIT_LOGOS
                    MediaPickingFlow.LIBRARY_ICON -> Screen.BRAND_KIT_ICONS
                    else -> Screen.BRAND_KIT_IMAGES
                }

                if (
                    brandKitContext != null &&
                    mediaPickingFlow != MediaPickingFlow.EDITOR_QR_LOGO &&
                    mediaPickingFlow != MediaPickingFlow.QR_LOGO
                ) {
                    PagerHost.addPageTitle(
                        this, screen, businessesTerm,
                        key = (if (brandKitContext?.isWorkspace() == true) imagePicker.button.companyAssets else imagePicker.button.brandKit).key
                    )
                } else {
                    // With no context, or for QR logo flows, the same screen may be added twice;
                    // putPageArguments tells the copies apart by position, treating the later one
                    // as workspace assets.
                    PagerHost.addPageRes(this, screen, R.string.my_assets, key = imagePicker.button.brandKit.key)

                    if (hasCompanyAssets()) {
                        PagerHost.addPageRes(this, screen, R.string.workspace_assets, key = imagePicker.button.companyAssets.key)
                    }
                }
            } else if (brandKitContext?.isBrandKit() == true) {
                when (mediaPickingFlow) {
                    MediaPickingFlow.LIBRARY_LOGO -> {
                        // brandKitContext is non-null here because the enclosing branch checked
                        // isBrandKit() on it.
                        if (brandKitContext!!.canUseLogos())
                            PagerHost.addPageTitle(this, Screen.BRAND_KIT_LOGOS, businessesTerm, key = imagePicker.button.brandKit.key)
                    }
                    MediaPickingFlow.LIBRARY_ICON -> PagerHost.addPageTitle(this, Screen.BRAND_KIT_ICONS, businessesTerm, key = imagePicker.button.brandKit.key)
                    MediaPickingFlow.LIBRARY_IMAGE -> PagerHost.addPageTitle(this, Screen.BRAND_KIT_IMAGES, businessesTerm, key = imagePicker.button.brandKit.key)
                    MediaPickingFlow.LIBRARY_BACKGROUND -> PagerHost.addPageTitle(this, Screen.BRAND_KIT_IMAGES, businessesTerm, key = imagePicker.button.brandKit.key)
                    else -> {}
                }
            }
        }

        if (!brandAssetsOnly) {
            PagerHost.addPageRes(this, Screen.FACEBOOK_PHOTO_PICKER, R.string.facebook, key = imagePicker.button.facebook.key)
            if ((isOnboarding || !automationFlow) && !isUploadsDisabled() && isBrandKitEnabled) {
                PagerHost.addPageRes(this, Screen.PLATFORM_PHOTO_PICKER, R.string.previously_uploaded, key = imagePicker.button.previouslyUploaded.key)
            }
            PagerHost.addPageRes(this, Screen.MEDIA_SOURCE_PICKER, R.string.more, key = imagePicker.button.more.key)
        }

    }

    /**
     * On a MediaPicker tab the count is the number of items in the view model state; every other
     * tab reports 1.
     */
    override val pageCount: Int
        get() = if (pages[pageIndex] is MediaPicker) mediaPickerViewModel.state.value.items.size else 1

    override fun onPageChanged(value: Int) {
        super.onPageChanged(value)
    }

    override fun onPickerEmpty() = Unit

    /**
     * Logo, icon and QR logo flows are capped by maxImages; CONVERT_IMAGE allows 1 when stock is
     * usable and assets are not restricted, otherwise the default.
     */
    override val selectionLimit: Int
        get() = when (mediaPickingFlow) {
            MediaPickingFlow.LIBRARY_LOGO,
            MediaPickingFlow.LIBRARY_ICON,
            MediaPickingFlow.EDITOR_QR_LOGO,
            MediaPickingFlow.QR_LOGO -> maxImages
            MediaPickingFlow.CONVERT_IMAGE -> if (brandAssetsOnly || !canUseStock()) defaultSelectionLimit else 1
            else -> defaultSelectionLimit
        }

    /**
     * MLS pickers get a separate id, e.g. a base id "X" becomes "X_MLS".
     */
    override fun getScreenId(): String {
        val baseId = super.getScreenId()

        return if (intent.hasExtra("argMlsImages"))
            "${baseId}_MLS"
        else
            baseId
    }

    /**
     * ADD_EXTRA is limited by maxImages and ADD_AI allows no requests.
     */
    override val requestLimit: Int
        get() = when (pickerMode) {
            "ADD_EXTRA" -> maxImages
            "ADD_AI" -> 0
            else -> super.requestLimit
        }

    /**
     * The chosen color comes back in onActivityResult under request code 9103.
     */
    override fun openColorPicker(selectedColor: Int?) {
        val intent = intentFor<ColorPickerActivity>(
            "argShowBrandKitAndAddToRecent" to true,
            "item" to selectedColor,
            "argBrandAssetsOnly" to brandAssetsOnly
        )

        brandKitContext?.let { context ->
            // Pass the brand kit context, resolved for the current workspace, on to the color picker
            intent.putExtra("argBrandKitContext", BrandKitContext.current().resolve(context.isWorkspace()).ordinal)
        }

        startActivityForResult(intent, 9103)
    }

    /**
     * Parsed as (enabled && (not an AI-launched picker || pending request)) || superclass result.
     */
    override fun isAiAvailable() = aiScreenHandler.isEnabled && (
        (pickerMode != "ADD_AI" && !intent.getBooleanExtra("argAiFlow", false)) ||
        aiScreenHandler.hasPendingRequest
    ) || super.isAiAvailable()

    /**
     * Library flows with a brand-kit context get an "add to" label naming workspace or personal
     * assets; otherwise only the listed flows have a label and the rest return null.
     */
    private fun getAddButtonText(): String? =
        if (brandKitContext != null && mediaPickingFlow.name.startsWith("LIBRARY")) {
            resFormat(R.string.add_to_s, resString(if (brandKitContext?.isWorkspace() == true) R.string.workspace_assets else R.string.my_assets))
        } else when (mediaPickingFlow) {
            MediaPickingFlow.IMAGE_FOR_VIDEO,
            MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO -> resString(R.string.create_slideshow)
            MediaPickingFlow.EDITOR_IMAGE_FOR_VIDEO -> resString(R.string.add_image_slideshow)
            MediaPickingFlow.REMOVE_BACKGROUND -> resString(R.string.remove_background)
            MediaPickingFlow.ADD_IMAGE -> resString(R.string.use)
            else -> null
        }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        addImagesButton.run {
            // Starts with the zero-count plural; the state collector below replaces it once the
            // count changes.
            text = resPlurals(R.plurals.p_add_d_images, 0)
            setOnClickListener {
                mediaPickerViewModel.send(MediaPickerAction.AddImages)
            }
        }

        mediaPickerViewModel.state
            .distinctUntilChanged { old, new -> old.count == new.count }
            .onEach {
                addImagesButton.isVisible = it.count > 0
                addImagesButton.text = resPlurals(R.plurals.p_add_d_images, it.count)
            }
            .launchIn(lifecycleScope)

        // Each effect is taken as SendImages, its images are posted with this picker's mode and
        // flow, and the activity closes.
        mediaPickerViewModel.effects
            .onEach {
                CommandEvent(
                    "cmdMediaListSelected",
                    pickerMode,
                    payload = (it as MediaPickerEffect.SendImages).images,
                    flow = mediaPickingFlow
                ).post(10L)
                finish()
            }
            .launchIn(lifecycleScope)

        // This extra is written when cmdAiImageRequested is handled and removed in finishAiFlow,
        // so while it is set, building the view again restarts the AI screen with that flow.
        val requestedFlow = intent.getStringExtra("argAiImageRequestedFlow")
        if (requestedFlow != null) {
            aiScreenHandler.start(
                activity = this,
                flow = MediaPickingFlow.valueOf(requestedFlow),
                screenId = pickerMode,
                initialWorkspaceId = onboardingWorkspaceForCustomization,
                reason = intent.getStringExtra("argReason").nullIfEmpty(),
                addButtonText = getAddButtonText()
            )
        } else if (pickerMode == "ADD_AI") {
            aiScreenHandler.start(
                activity = this,
                flow = mediaPickingFlow,
                screenId = pickerMode,
                initialWorkspaceId = onboardingWorkspaceForCustomization,
                reason = intent.getStringExtra("argReason").nullIfEmpty(),
                addButtonText = getAddButtonText()
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            9103 -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("item")) {
                    // A returned color of 0 is handed to the AI handler as null.
                    val item = data.getIntExtra("item", -1).takeUnless { it == 0 }
                    aiScreenHandler.onColorPicked(item)
                }
            }
            else -> {
                // Any other request code is forwarded as an event carrying the request code,
                // result code and data.
                CommandEvent("cmdPickerOnActivityResult", sender = requestCode, payload = resultCode, data = data).post()
            }
        }
    }

    /**
     * Clearing the pending flow keeps onCreateView from reopening the AI screen; the activity only
     * closes when it was launched for AI.
     */
    override fun finishAiFlow() {
        intent.removeExtra("argAiImageRequestedFlow")
        var fromPicker = pickerMode == "ADD_AI" || intent.getBooleanExtra("argAiFlow", false)
        if (fromPicker)
            finish()
    }

    /**
     * Extras are read before super.onCreate so the fields are ready for code run from there,
     * including page setup and the AI handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        brandAssetsOnly = intent.getBooleanExtra("argBrandAssetsOnly", false)
        automationFlow = intent.getBooleanExtra("argAutomationFlow", false)

        val brandKitContextIndex = intent.getIntExtra("argBrandKitContext", -1)
        // -1 means no context extra; any other value is used directly as an index into
        // BrandKitContext.entries.
        if (brandKitContextIndex > -1) {
            val mapped = BrandKitContext.entries[brandKitContextIndex]
            brandKitContext = mapped
        } else if (brandAssetsOnly)
            brandKitContext = BrandKitContext.COMPANY_ASSETS

        onboardingWorkspaceForCustomization = intent.getStringExtra("argOnboardingWorkspaceForCustomization") ?: onboardingWorkspaceForCustomization

        folderId = intent.getLongExtra("argFolderId", folderId)
        super.onCreate(savedInstanceState)

        if (preloadAi)
            // Reading the lazy property is enough to construct the handler.
            aiScreenHandler // Create the handler early

        // Titles are only overridden for logo and icon flows, and for library flows only with a
        // brand-kit context.
        when (mediaPickingFlow) {
            MediaPickingFlow.LIBRARY_LOGO ->
                if (brandKitContext?.isBrandKit() == true)
                    setTitle(if (automationFlow) R.string.logo else R.string.logotype)
            MediaPickingFlow.LIBRARY_ICON ->
                if (brandKitContext?.isBrandKit() == true)
                    setTitle(R.string.logomark)
            MediaPickingFlow.EDITOR_QR_LOGO,
            MediaPickingFlow.QR_LOGO -> setTitle(R.string.logo)
            else -> {}
        }

        showAi = intent.getBooleanExtra("showAi", true)
    }

    override fun onDestroy() {
        aiScreenHandler.release(this)

        super.onDestroy()
    }

    /**
     * Every page receives the activity's flags; the brand-kit context is set per page below.
     */
    override fun putPageArguments(position: Int, page: ScreenInfo, pageFragment: ScreenFragment) {
        super.putPageArguments(position, page, pageFragment)

        if (onboardingWorkspaceForCustomization.isNotEmpty())
            pageFragment.fragmentArgs.putString("argOnboardingWorkspaceForCustomization", onboardingWorkspaceForCustomization)
        pageFragment.fragmentArgs.putString("argReason", intent.getStringExtra("argReason"))
        pageFragment.fragmentArgs.putBoolean(
            "argOfferSeparateGifOption",
            intent.getBooleanExtra("argOfferSeparateGifOption", false)
        )
        pageFragment.fragmentArgs.putBoolean("argBrandAssetsOnly", brandAssetsOnly)
        pageFragment.fragmentArgs.putBoolean("argAutomationFlow", automationFlow)
        pageFragment.fragmentArgs.putBoolean("showAi", showAi)

        pageFragment.fragmentArgs.putLong("argFolderId", folderId)

        when {
            // Only the first matching case applies, so the MLS page never receives argFolders.
            page == Screen.MLS_PHOTO_PICKER -> pageFragment.fragmentArgs.putString("argMlsImages", intent.getStringExtra("argMlsImages"))
            brandAssetsOnly && intent.hasExtra("argFolders") ->
                pageFragment.fragmentArgs.putString("argFolders", intent.getStringExtra("argFolders"))
        }

        val context = brandKitContext
        // Mirrors the tab conditions in addPickerOptions: a passed context goes to every page
        // unless the flow is a QR logo.
        if (
            context != null &&
            mediaPickingFlow != MediaPickingFlow.EDITOR_QR_LOGO &&
            mediaPickingFlow != MediaPickingFlow.QR_LOGO
        ) {
            pageFragment.fragmentArgs.putInt("argBrandKitContext", context.ordinal)
        } else if (
            automationFlow ||
            !mediaPickingFlow.name.startsWith("LIBRARY") ||
            mediaPickingFlow == MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO ||
            mediaPickingFlow == MediaPickingFlow.EDITOR_QR_LOGO ||
            mediaPickingFlow == MediaPickingFlow.QR_LOGO
        ) {
            // A page whose position lies after the index PagerHost gives for its screen is the
            // second copy, the workspace tab. E.g. with BRAND_KIT_IMAGES at positions 3 and 4 and
            // index 3, position 3 gets USER_ASSETS and 4 gets COMPANY_ASSETS.
            val workspaceAssets = position > PagerHost.indexOfPage(this, page)
            pageFragment.fragmentArgs.putInt("argBrandKitContext", (context?.resolve(workspaceAssets) ?: if (workspaceAssets) BrandKitContext.COMPANY_ASSETS else BrandKitContext.USER_ASSETS).ordinal)
        }
    }

    /**
     * Brand kit disabled gives 5; library flows other than LIBRARY_IMAGE_FOR_VIDEO give 5 without
     * a brand-kit context, or for icons without company assets, otherwise 6; other flows give 6.
     * One is subtracted unless uploads are allowed and brand kit is enabled, e.g. 6 becomes 5 when
     * uploads are disabled.
     */
    private val maxImages: Int
        get() = (if (isBrandKitEnabled) {
            if (mediaPickingFlow.name.startsWith("LIBRARY") &&
                mediaPickingFlow != MediaPickingFlow.LIBRARY_IMAGE_FOR_VIDEO) {
                if (brandKitContext?.isBrandKit() != true || (mediaPickingFlow == MediaPickingFlow.LIBRARY_ICON && !hasCompanyAssets()))
                    5
                else
                    6
            } else {
                6
            }
        } else {
            5
        }) - if (!isUploadsDisabled() && isBrandKitEnabled) 0 else 1

    override fun onEventMainThread(event: CommandEvent) {
        when (event.name) {
            "cmdMediaSelected" -> if (event.flow == mediaPickingFlow && event.screenId == pickerMode) {
                finish()
            }
            "cmdNotifyProUnlocked" -> if (isProUnlocked) aiScreenHandler.onProUnlocked()
            "cmdAiImageRequested" ->
                if (event.sender == hashCode()) {
                    // A non-empty argReason extra wins; otherwise the event's screen id becomes
                    // the reason.
                    val reason = intent.getStringExtra("argReason").nullIfEmpty() ?: event.screenId

                    // Without brand kit and with AI not disabled, a prompt is shown instead of the
                    // AI screen; purchase settings and the help link appear only with credits
                    // above zero.
                    if (!isBrandKitEnabled && !isAiDisabled) {
                        val enablePurchase = aiCredits() > 0

                        showAiPrompt(
                            "AI ${if (event.isLogo == true) "logo" else "image"} from $reason",
                            allowManagingPersonalitiesAndPalettes = true,
                            showSettingsAtEndOfList = enablePurchase,
                            displayHelpUrl = if (enablePurchase) ApiUrls.aiHelpUrl else null
                        )
                        return
                    }

                    // Stored in the intent so onCreateView can restart the AI screen and later
                    // calls read the same reason.
                    intent
                        .putExtra("argAiImageRequestedFlow", event.flow?.name)
                        .putExtra("argReason", reason)

                    aiScreenHandler.start(
                        activity = this,
                        flow = event.flow,
                        screenId = pickerMode,
                        initialWorkspaceId = onboardingWorkspaceForCustomization,
                        reason = reason,
                        addButtonText = getAddButtonText()
                    )
                }
            else -> super.onEventMainThread(event)
        }
    }
}

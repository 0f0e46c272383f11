/*
 * Maps each app screen to the fragment that shows it. Every constant of this enum is a Page, and
 * create() builds a fresh fragment for it, hands that fragment to CoreUtils.prepareFragment and
 * returns it. Three values come from the constant itself: getName() gives its declared identifier,
 * index gives its ordinal, and toIntent() writes that same ordinal into a new Intent under the key
 * "extra_screen". Because index and the intent extra both rest on declaration order, the order of
 * the constants matters. The order of branches inside create() does not. The enum holds no state
 * of its own, and the only outside input read while building a fragment is isPdfEditorApp(), for
 * USER_PROJECTS.
 */
package com.dorderio.app

import android.content.Intent
import com.dorderio.app.activity.main.IntroTour
import com.dorderio.app.activity.main.TourIntro
import com.dorderio.app.activity.main.TourUpgrade
import com.dorderio.app.fragments.Blank
import com.dorderio.app.fragments.Colors
import com.dorderio.app.fragments.Community
import com.dorderio.app.fragments.ConvertFiles
import com.dorderio.app.fragments.CustomColorPicker
import com.dorderio.app.fragments.DesktopFeatures
import com.dorderio.app.fragments.ExploreProjects
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.fragments.ExportOverview
import com.dorderio.app.fragments.FriendProjects
import com.dorderio.app.fragments.FriendsProjects
import com.dorderio.app.fragments.HelpCenter
import com.dorderio.app.fragments.HomeTools
import com.dorderio.app.fragments.OAuth2
import com.dorderio.app.fragments.OpenSourceLicenses
import com.dorderio.app.fragments.Placeholders
import com.dorderio.app.fragments.ProjectFolders
import com.dorderio.app.fragments.QuickBooks
import com.dorderio.app.fragments.Schedule
import com.dorderio.app.fragments.SimpleWeb
import com.dorderio.app.fragments.SsoLogIn
import com.dorderio.app.fragments.Team
import com.dorderio.app.fragments.UpdateWorkspace
import com.dorderio.app.fragments.UpgradeBusinessAsMember
import com.dorderio.app.fragments.UpgradeCarousel
import com.dorderio.app.fragments.UserPdfs
import com.dorderio.app.fragments.ImportPdf
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.UserVideos
import com.dorderio.app.fragments.create.AllTemplates
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.FacebookAlbumPicker
import com.dorderio.app.fragments.create.FacebookPhotoPicker
import com.dorderio.app.fragments.create.FormatOrder
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.home.Home
import com.dorderio.app.fragments.create.InstagramPhotoPicker
import com.dorderio.app.fragments.create.MediaSourcePicker
import com.dorderio.app.fragments.create.Mls
import com.dorderio.app.fragments.create.OnlinePhotoPicker
import com.dorderio.app.fragments.create.PlatformPhotoPicker
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.fragments.create.VideoTransitionPicker
import com.dorderio.app.fragments.create.ViewerOverview
import com.dorderio.app.fragments.create.ViewerPage
import com.dorderio.app.fragments.editor.AudioParts
import com.dorderio.app.fragments.editor.BackgroundPicker
import com.dorderio.app.fragments.editor.DeviceAudioPicker
import com.dorderio.app.fragments.editor.DevicePhotoPicker
import com.dorderio.app.fragments.editor.DeviceVideoPicker
import com.dorderio.app.fragments.editor.FontPicker
import com.dorderio.app.fragments.editor.FormatSelection
import com.dorderio.app.fragments.editor.Layers
import com.dorderio.app.fragments.editor.MlsPhotoPicker
import com.dorderio.app.fragments.editor.MlsTextPicker
import com.dorderio.app.fragments.editor.OnlineElementPicker
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.fragments.editor.PullOutAiText
import com.dorderio.app.fragments.editor.PullOutAnimations
import com.dorderio.app.fragments.editor.PullOutAudioManager
import com.dorderio.app.fragments.editor.PullOutColorPicker
import com.dorderio.app.fragments.editor.PullOutElementPicker
import com.dorderio.app.fragments.editor.PullOutFontPicker
import com.dorderio.app.fragments.editor.PullOutHistory
import com.dorderio.app.fragments.editor.PullOutMediaLicensePayment
import com.dorderio.app.fragments.editor.PullOutPageOrder
import com.dorderio.app.fragments.editor.PullOutPartOrder
import com.dorderio.app.fragments.editor.PullOutPhotoPicker
import com.dorderio.app.fragments.editor.PullOutTextEditor
import com.dorderio.app.fragments.editor.PullOutTextPicker
import com.dorderio.app.fragments.editor.PullOutVideoPicker
import com.dorderio.app.fragments.editor.RestrictedPicker
import com.dorderio.app.fragments.editor.ShapePicker
import com.dorderio.app.fragments.editor.SimpleEditor
import com.dorderio.app.fragments.editor.StickerPicker
import com.dorderio.app.fragments.editor.TextBannerPicker
import com.dorderio.app.fragments.editor.VideoPartOrder
import com.dorderio.app.fragments.library.BrandAssets
import com.dorderio.app.fragments.library.BrandKit
import com.dorderio.app.fragments.library.BrandKitColors
import com.dorderio.app.fragments.library.BrandKitFields
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.fragments.library.BrandKitIcons
import com.dorderio.app.fragments.library.BrandKitImages
import com.dorderio.app.fragments.library.BrandKitLogos
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.fragments.library.BrandKitVideos
import com.dorderio.app.fragments.library.Images
import com.dorderio.app.fragments.template.GeneratedTemplates
import com.dorderio.app.fragments.GridTemplates
import com.dorderio.app.fragments.Templates
import com.dorderio.app.fragments.tour.BannerCarousel
import com.dorderio.app.fragments.tour.BannerTourCustomizationTrial
import com.dorderio.app.fragments.tour.BrandKitCompanyCategory
import com.dorderio.app.fragments.tour.BrandKitCompanyDetails
import com.dorderio.app.fragments.tour.BrandKitLibrary
import com.dorderio.app.fragments.tour.BrandKitWelcome
import com.dorderio.app.fragments.tour.BusinessOnboardingEmployees
import com.dorderio.app.fragments.tour.BusinessOnboardingIntro
import com.dorderio.app.fragments.tour.BusinessOnboardingProgress
import com.dorderio.app.fragments.tour.BusinessOnboardingSetupIndustry
import com.dorderio.app.fragments.tour.FormatSetupPage
import com.dorderio.app.fragments.tour.MoreAppsTour
import com.dorderio.app.fragments.tour.OnboardingWelcome
import com.dorderio.app.fragments.tour.SetupScreenBusiness
import com.dorderio.app.fragments.tour.SetupScreenEmployees
import com.dorderio.app.fragments.tour.SetupScreenPdfTools
import com.dorderio.app.fragments.tour.SetupScreenPdfUserType
import com.dorderio.app.fragments.tour.SetupScreenProjects
import com.dorderio.app.fragments.tour.SetupScreenUserType
import com.dorderio.app.fragments.tour.TourAppReview
import com.dorderio.app.fragments.tour.TourBannerAiWrite
import com.dorderio.app.fragments.tour.TourBannerAnnotation
import com.dorderio.app.fragments.tour.TourBannerAutomation
import com.dorderio.app.fragments.tour.TourBannerBackgroundRemover
import com.dorderio.app.fragments.tour.TourBannerConvert
import com.dorderio.app.fragments.tour.TourBannerFonts
import com.dorderio.app.fragments.tour.TourBannerPdfEditor
import com.dorderio.app.fragments.tour.TourBannerShare
import com.dorderio.app.fragments.tour.TourBannerUpgrade
import com.dorderio.app.fragments.tour.TourBannerVideoEditor
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.widget.BusinessLogos
import com.dorderio.app.widget.NetworkPicker
import com.dorderio.app.widget.ScheduledTimes
import com.dorderio.core.base.Page
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.CoreUtils

/**
 * Declaration order fixes each ordinal: CONVERT is 0, USER_PROJECTS 1, CREATE 2, and so on through
 * PULL_OUT_PRINT_PROOF at 137, for 138 constants in all. Inserting, deleting or moving a constant
 * shifts every later ordinal, so an index or "extra_screen" value produced before the change would
 * then name a different screen. Appending a constant at the end leaves all existing ordinals
 * unchanged.
 */
enum class Screen : Page {
    CONVERT,
    USER_PROJECTS,
    CREATE,
    IMAGES,
    COMMUNITY,
    BRAND_ASSETS,
    QUICK_BOOKS,
    MORE,
    TOUR_INTRO,
    TOUR_APP_REVIEW,
    TOUR_MORE_APPS,
    TOUR_UPGRADE,
    UPGRADE_CAROUSEL,
    BUSINESS_LOGOS,
    FORMAT_SETUP_PAGE,
    BRAND_KIT_WELCOME,
    BRAND_KIT_CATEGORY,
    BRAND_KIT_DETAILS,
    BRAND_KIT_LIBRARY,
    SETUP_USER_TYPE,
    SETUP_PROJECTS,
    SETUP_BUSINESS,
    SETUP_EMPLOYEES,
    SETUP_PDF_USER_TYPE,
    SETUP_PDF_TOOLS,
    VIEWER_OVERVIEW,
    VIEWER_PAGE,
    PLACEHOLDERS,
    /**
     * USER_PDFS has ordinal 28 and USER_PROJECTS has ordinal 1. In PDF mode both build UserPdfs,
     * yet index and toIntent() still tell them apart by these two numbers.
     */
    USER_PDFS,
    USER_VIDEOS,
    FORMATS,
    TEMPLATES,
    GRID_TEMPLATES,
    GENERATED_TEMPLATES,
    FORMAT_SELECTION,
    EXPORT_OVERVIEW,
    EXPORT_OPTIONS,
    SCHEDULE,
    EXPLORE_PROJECTS,
    FRIENDS_PROJECTS,
    FRIEND_PROJECTS,
    PROJECT_FOLDERS,
    WEB,
    BLANK,
    FORMAT_ORDER,
    DEVICE_AUDIO_PICKER,
    DEVICE_VIDEO_PICKER,
    DEVICE_PHOTO_PICKER,
    MLS_PHOTO_PICKER,
    ONLINE_PHOTO_PICKER,
    MEDIA_SOURCE_PICKER,
    PLATFORM_PHOTO_PICKER,
    INSTAGRAM_PHOTO_PICKER,
    FACEBOOK_PHOTO_PICKER,
    FACEBOOK_ALBUM_PICKER,
    BRAND_KIT,
    BRAND_KIT_COLORS,
    BRAND_KIT_IMAGES,
    BRAND_KIT_LOGOS,
    BRAND_KIT_ICONS,
    BRAND_KIT_VIDEOS,
    BRAND_KIT_TEXTS,
    BRAND_KIT_FIELDS,
    BRAND_KIT_FOLDERS,
    COLORS,
    CUSTOM_COLOR_PICKER,
    SIMPLE_EDITOR,
    LAYERS,
    BACKGROUND_PICKER,
    FONT_PICKER,
    RESTRICTED_PICKER,
    SHAPE_PICKER,
    STICKER_PICKER,
    ONLINE_ELEMENT_PICKER,
    TEXT_BANNER_PICKER,
    MLS_TEXT_PICKER,
    PULL_OUT_PHOTO_PICKER,
    PULL_OUT_VIDEO_PICKER,
    PULL_OUT_TEXT_PICKER,
    PULL_OUT_TEXT_EDITOR,
    PULL_OUT_AI_TEXT,
    PULL_OUT_FONT_PICKER,
    PULL_OUT_COLOR_PICKER,
    PULL_OUT_ELEMENT_PICKER,
    PULL_OUT_HISTORY,
    PULL_OUT_AUDIO_MANAGER,
    AUDIO_PARTS,
    VIDEO_PART_ORDER,
    PULL_OUT_PART_ORDER,
    PULL_OUT_PAGE_ORDER,
    PAGE_ORDER,
    PULL_OUT_ANIMATIONS,
    PULL_OUT_MEDIA_LICENSE_PAYMENT,
    NETWORK_PICKER,
    SCHEDULED_TIMES,
    OAUTH2,
    VIDEO_TRANSITION_PICKER,
    OPEN_SOURCE_LICENSES,
    HELP_CENTER,
    TEMPLATE_PLACEHOLDER_FILLER,
    MLS,
    SSO_LOG_IN,
    TEAM,
    HOME,
    HOME_TOOLS,
    ALL_TEMPLATES,
    BANNER_CAROUSEL,
    TOUR_BANNER_CUSTOMIZATION_TRIAL,
    TOUR_BANNER_AI_WRITE,
    TOUR_BANNER_BACKGROUND_REMOVER,
    TOUR_BANNER_AUTOMATION,
    TOUR_BANNER_SHARE,
    TOUR_BANNER_VIDEO_EDITOR,
    TOUR_BANNER_PDF_EDITOR,
    TOUR_BANNER_UPGRADE,
    TOUR_BANNER_CONVERT,
    TOUR_BANNER_FONTS,
    TOUR_BANNER_ANNOTATION,
    ONBOARDING_WELCOME,
    BUSINESS_ONBOARDING_INTRO,
    BUSINESS_ONBOARDING_EMPLOYEES,
    BUSINESS_ONBOARDING_SETUP_INDUSTRY,
    BUSINESS_ONBOARDING_PROGRESS,
    UPGRADE_BUSINESS_AS_MEMBER,
    UPDATE_WORKSPACE,
    DESKTOP_FEATURES,
    /**
     * This constant and those after it, except IMPORT_PDF and TOUR_PDF, are built in create() from
     * classes written with their full package names rather than through the import list.
     */
    PREMIUM_PAYMENT,
    TOUR_PREMIUM,
    CANCEL_PREMIUM,
    QR_CODE,
    PULL_OUT_PRINT_IMAGES,
    PULL_OUT_PRINT_BLEED,
    CREATE_CARD,
    BUBBLE_GAME,
    DIGITAL_CARDS,
    IMPORT_PDF,
    TOUR_PDF,
    /**
     * Last constant, at ordinal 137, so toIntent() for it puts 137 under "extra_screen". The
     * semicolon ends the entry list and is required because members follow.
     */
    PULL_OUT_PRINT_PROOF;


    /**
     * Returns the identifier exactly as declared, for example "TOUR_PDF", with no mapping table,
     * so renaming a constant changes what this returns.
     */
    override fun getName() = name
    /**
     * Recomputed from the ordinal on every read, so it always equals the number toIntent() stores.
     * HOME, the 104th constant, gives 103.
     */
    override val index: Int get() = ordinal



    /**
     * Every call constructs a new fragment and nothing is cached, so two calls for the same
     * constant return different objects. The when has no else branch, so it must cover every
     * constant, and adding a constant without a branch here fails to compile. The result goes
     * through prepareFragment via apply, which returns its receiver, so callers get the prepared
     * fragment itself whatever prepareFragment returns.
     */
    override fun create(): ScreenFragment = when (this) {
        CONVERT -> ConvertFiles()
        // isPdfEditorApp() is read each time a fragment is created, not once. The same constant can
        // therefore give UserPdfs on one call and UserProjects on the next if the mode changes in
        // between. In PDF mode the result has the same type as USER_PDFS but keeps this constant's
        // name and ordinal.
        USER_PROJECTS -> if (isPdfEditorApp()) UserPdfs() else UserProjects()
        // CREATE (ordinal 2) and MORE (ordinal 7) both build Create. This branch attaches no
        // arguments.
        CREATE -> Create()
        IMAGES -> Images()
        COMMUNITY -> Community()
        BRAND_ASSETS -> BrandAssets()
        QUICK_BOOKS -> QuickBooks()
        // Builds the same Create type as CREATE, runs putArgs on the new instance, and yields that
        // instance rather than the result of putArgs. This happens before the trailing apply, so
        // prepareFragment receives the fragment with the argument already attached.
        MORE -> Create().also {
            // The single pair "argShowAll" to true is the only thing that sets the MORE branch
            // apart from the CREATE branch.
            com.dorderio.core.util.putArgs(it, "argShowAll" to true)
        }
        TOUR_INTRO -> IntroTour()
        TOUR_APP_REVIEW -> TourAppReview()
        TOUR_MORE_APPS -> MoreAppsTour()
        TOUR_UPGRADE -> TourUpgrade()
        UPGRADE_CAROUSEL -> UpgradeCarousel()
        // BUSINESS_LOGOS, NETWORK_PICKER and SCHEDULED_TIMES build classes from the widget
        // package. Each must still be a ScreenFragment, since every branch has to match the
        // declared return type of create().
        BUSINESS_LOGOS -> BusinessLogos()
        FORMAT_SETUP_PAGE -> FormatSetupPage()
        BRAND_KIT_WELCOME -> BrandKitWelcome()
        BRAND_KIT_CATEGORY -> BrandKitCompanyCategory()
        BRAND_KIT_DETAILS -> BrandKitCompanyDetails()
        BRAND_KIT_LIBRARY -> BrandKitLibrary()
        SETUP_USER_TYPE -> SetupScreenUserType()
        SETUP_PROJECTS -> SetupScreenProjects()
        SETUP_BUSINESS -> SetupScreenBusiness()
        SETUP_EMPLOYEES -> SetupScreenEmployees()
        SETUP_PDF_USER_TYPE -> SetupScreenPdfUserType()
        SETUP_PDF_TOOLS -> SetupScreenPdfTools()
        VIEWER_OVERVIEW -> ViewerOverview()
        VIEWER_PAGE -> ViewerPage()
        PLACEHOLDERS -> Placeholders()
        // Always UserPdfs, whatever isPdfEditorApp() returns. Only USER_PROJECTS switches type with the
        // mode.
        USER_PDFS -> UserPdfs()
        // IMPORT_PDF is declared near the end, at ordinal 135, but built here. In a when over enum
        // constants, branch position changes neither ordinals nor which branch runs for a given
        // constant.
        IMPORT_PDF -> ImportPdf()
        // The PDF import's tour: the PDF editor's banner page
        TOUR_PDF -> TourBannerPdfEditor()
        USER_VIDEOS -> UserVideos()
        FORMATS -> Formats()
        TEMPLATES -> Templates()
        GRID_TEMPLATES -> GridTemplates()
        GENERATED_TEMPLATES -> GeneratedTemplates()
        FORMAT_SELECTION -> FormatSelection()
        EXPORT_OVERVIEW -> ExportOverview()
        EXPORT_OPTIONS -> ExportOptions()
        SCHEDULE -> Schedule()
        EXPLORE_PROJECTS -> ExploreProjects()
        FRIENDS_PROJECTS -> FriendsProjects()
        FRIEND_PROJECTS -> FriendProjects()
        PROJECT_FOLDERS -> ProjectFolders()
        // The WEB constant builds SimpleWeb. getName() and index report the constant, not the
        // class, so renaming the class leaves both unchanged.
        WEB -> SimpleWeb()
        BLANK -> Blank()
        FORMAT_ORDER -> FormatOrder()
        DEVICE_AUDIO_PICKER -> DeviceAudioPicker()
        DEVICE_VIDEO_PICKER -> DeviceVideoPicker()
        DEVICE_PHOTO_PICKER -> DevicePhotoPicker()
        MLS_PHOTO_PICKER -> MlsPhotoPicker()
        ONLINE_PHOTO_PICKER -> OnlinePhotoPicker()
        MEDIA_SOURCE_PICKER -> MediaSourcePicker()
        PLATFORM_PHOTO_PICKER -> PlatformPhotoPicker()
        INSTAGRAM_PHOTO_PICKER -> InstagramPhotoPicker()
        FACEBOOK_PHOTO_PICKER -> FacebookPhotoPicker()
        FACEBOOK_ALBUM_PICKER -> FacebookAlbumPicker()
        BRAND_KIT -> BrandKit()
        BRAND_KIT_COLORS -> BrandKitColors()
        BRAND_KIT_IMAGES -> BrandKitImages()
        BRAND_KIT_LOGOS -> BrandKitLogos()
        BRAND_KIT_ICONS -> BrandKitIcons()
        BRAND_KIT_VIDEOS -> BrandKitVideos()
        BRAND_KIT_TEXTS -> BrandKitTexts()
        BRAND_KIT_FIELDS -> BrandKitFields()
        BRAND_KIT_FOLDERS -> BrandKitFolders()
        COLORS -> Colors()
        CUSTOM_COLOR_PICKER -> CustomColorPicker()
        SIMPLE_EDITOR -> SimpleEditor()
        LAYERS -> Layers()
        BACKGROUND_PICKER -> BackgroundPicker()
        FONT_PICKER -> FontPicker()
        RESTRICTED_PICKER -> RestrictedPicker()
        SHAPE_PICKER -> ShapePicker()
        STICKER_PICKER -> StickerPicker()
        ONLINE_ELEMENT_PICKER -> OnlineElementPicker()
        TEXT_BANNER_PICKER -> TextBannerPicker()
        MLS_TEXT_PICKER -> MlsTextPicker()
        PULL_OUT_PHOTO_PICKER -> PullOutPhotoPicker()
        PULL_OUT_VIDEO_PICKER -> PullOutVideoPicker()
        PULL_OUT_TEXT_PICKER -> PullOutTextPicker()
        PULL_OUT_TEXT_EDITOR -> PullOutTextEditor()
        PULL_OUT_AI_TEXT -> PullOutAiText()
        PULL_OUT_FONT_PICKER -> PullOutFontPicker()
        PULL_OUT_COLOR_PICKER -> PullOutColorPicker()
        PULL_OUT_ELEMENT_PICKER -> PullOutElementPicker()
        PULL_OUT_HISTORY -> PullOutHistory()
        PULL_OUT_AUDIO_MANAGER -> PullOutAudioManager()
        AUDIO_PARTS -> AudioParts()
        VIDEO_PART_ORDER -> VideoPartOrder()
        PULL_OUT_PART_ORDER -> PullOutPartOrder()
        PULL_OUT_PAGE_ORDER -> PullOutPageOrder()
        // Named in full rather than imported, which resolves exactly as an import would. Moving
        // these classes to another package means editing these lines, not the import list.
        PULL_OUT_PRINT_IMAGES -> com.dorderio.app.fragments.editor.PullOutPrintImages()
        PULL_OUT_PRINT_BLEED -> com.dorderio.app.fragments.editor.PullOutPrintBleed()
        PAGE_ORDER -> PageOrder()
        PULL_OUT_ANIMATIONS -> PullOutAnimations()
        PULL_OUT_MEDIA_LICENSE_PAYMENT -> PullOutMediaLicensePayment()
        NETWORK_PICKER -> NetworkPicker()
        SCHEDULED_TIMES -> ScheduledTimes()
        OAUTH2 -> OAuth2()
        VIDEO_TRANSITION_PICKER -> VideoTransitionPicker()
        OPEN_SOURCE_LICENSES -> OpenSourceLicenses()
        HELP_CENTER -> HelpCenter()
        TEMPLATE_PLACEHOLDER_FILLER -> TemplatePlaceholderFiller()
        MLS -> Mls()
        SSO_LOG_IN -> SsoLogIn()
        TEAM -> Team()
        HOME -> Home()
        HOME_TOOLS -> HomeTools()
        ALL_TEMPLATES -> AllTemplates()
        BANNER_CAROUSEL -> BannerCarousel()
        TOUR_BANNER_CUSTOMIZATION_TRIAL -> BannerTourCustomizationTrial()
        TOUR_BANNER_AI_WRITE -> TourBannerAiWrite()
        TOUR_BANNER_BACKGROUND_REMOVER -> TourBannerBackgroundRemover()
        TOUR_BANNER_AUTOMATION -> TourBannerAutomation()
        TOUR_BANNER_SHARE -> TourBannerShare()
        TOUR_BANNER_VIDEO_EDITOR -> TourBannerVideoEditor()
        // Builds the same fragment type as TOUR_PDF, but the two constants keep separate ordinals,
        // 113 here and 136 for TOUR_PDF. An index or intent therefore identifies one of the two
        // constants, not just the class.
        TOUR_BANNER_PDF_EDITOR -> TourBannerPdfEditor()
        TOUR_BANNER_UPGRADE -> TourBannerUpgrade()
        TOUR_BANNER_CONVERT -> TourBannerConvert()
        TOUR_BANNER_FONTS -> TourBannerFonts()
        TOUR_BANNER_ANNOTATION -> TourBannerAnnotation()
        ONBOARDING_WELCOME -> OnboardingWelcome()
        BUSINESS_ONBOARDING_INTRO -> BusinessOnboardingIntro()
        BUSINESS_ONBOARDING_EMPLOYEES -> BusinessOnboardingEmployees()
        BUSINESS_ONBOARDING_SETUP_INDUSTRY -> BusinessOnboardingSetupIndustry()
        BUSINESS_ONBOARDING_PROGRESS -> BusinessOnboardingProgress()
        UPGRADE_BUSINESS_AS_MEMBER -> UpgradeBusinessAsMember()
        UPDATE_WORKSPACE -> UpdateWorkspace()
        DESKTOP_FEATURES -> DesktopFeatures()
        // The three premium screens come from the tour package by full name, at ordinals 126, 127
        // and 128.
        PREMIUM_PAYMENT -> com.dorderio.app.fragments.tour.PremiumPayment()
        TOUR_PREMIUM -> com.dorderio.app.fragments.tour.TourPremium()
        CANCEL_PREMIUM -> com.dorderio.app.fragments.tour.CancelPremium()
        QR_CODE -> com.dorderio.app.fragments.QrCode()
        // CREATE_CARD and DIGITAL_CARDS both come from the businesscard.main package, at ordinals
        // 132 and 134, with BUBBLE_GAME at 133 between them.
        CREATE_CARD -> com.dorderio.app.fragments.businesscard.main.CreateCard()
        BUBBLE_GAME -> com.dorderio.app.fragments.tour.BubbleGame()
        DIGITAL_CARDS -> com.dorderio.app.fragments.businesscard.main.DigitalCards()
        // Last branch of the when. The apply after the closing brace runs for every branch, so a
        // screen added anywhere in this list is prepared the same way without extra code.
        PULL_OUT_PRINT_PROOF -> com.dorderio.app.fragments.editor.PullOutPrintProof()
    }.apply(CoreUtils::prepareFragment)

    // The screen is passed on by its ordinal
    override fun toIntent() = Intent().putExtra("extra_screen", ordinal)
}

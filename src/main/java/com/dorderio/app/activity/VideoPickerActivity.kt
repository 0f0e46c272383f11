/*
 * Sets up a video picker screen whose tabs and per-tab arguments depend on an optional brand-kit
 * context, the picking flow, saved projects and company membership. onCreate reads the context
 * index and folder id from the intent, and only then calls the superclass. addPickerButtons
 * chooses the pages, and onPageAdded copies the context, folder and intent flags into each page
 * fragment's arguments. pickerState and addExtraPickerState return a numeric state for library
 * flows and for the "ADD_EXTRA" action, and otherwise use the superclass value.
 */
package com.dorderio.app.activity

import android.os.Bundle

import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.test.videoPicker
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.getObject
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.obtainArguments

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(MediaPickerActivity::class)
class VideoPickerActivity : Hilt_VideoPickerActivity(), VideoAction.Callback {

    override var brandKitContext: BrandKitContext? = null
    override var pickingFlow = MediaPickingFlow.VIDEO

    /**
     * In flows whose name starts with LIBRARY, returns 1 when no projects are saved and 2
     * otherwise. In other flows, returns 3 when there is no brand-kit context and the user is a
     * company user, and 2 otherwise.
     */
    private fun resolveLibraryPickerState(): Int {
        if (pickingFlow.name.startsWith("LIBRARY")) {
            // The "[]" default makes a missing preference read as an empty list.
            val projects = userPrefs().getObject<List<VideoProject>>("prefsKeyVideoProjects", "[]")
            return when {
                projects.isEmpty() -> 1
                else -> 2
            }
        }
        return when {
            brandKitContext == null && isCompanyUser() -> 3
            else -> 2
        }
    }

    override fun addPickerButtons() {
        // The projects page needs a LIBRARY flow and at least one saved project. The gallery and
        // "more" pages are added in every flow.
        if (pickingFlow.name.startsWith("LIBRARY")) {
            val projects = userPrefs().getObject<List<VideoProject>>("prefsKeyVideoProjects", "[]")
            if (projects.isNotEmpty()) {
                addPage(
                    Screen.USER_VIDEOS,
                    R.string.my_projects,
                    key = videoPicker.button.myProjects.key
                )
            }
        }

        addPage(Screen.DEVICE_VIDEO_PICKER, R.string.gallery, key = videoPicker.button.gallery.key)

        if (!pickingFlow.name.startsWith("LIBRARY")) {
            // "!= true" counts a null context as personal, so a null context shows this page.
            if (brandKitContext?.isCompany != true) {
                addPage(
                    Screen.BRAND_KIT_VIDEOS,
                    R.string.my_assets,
                    key = videoPicker.button.brandKit.key
                )
            }

            // "!= false" also lets a null context through. So a company user with no context gets
            // both asset pages.
            if (brandKitContext?.isCompany != false && isCompanyUser()) {
                addPage(
                    Screen.BRAND_KIT_VIDEOS,
                    R.string.workspace_assets,
                    key = videoPicker.button.companyAssets.key
                )
            }
        }

        addPage(Screen.MEDIA_SOURCE_PICKER, R.string.more, key = videoPicker.button.more.key)
    }

    var folderId = 0L
    override val pickerState: Int
        get() {
            return when (pickingFlow) {
                MediaPickingFlow.LIBRARY_LOGO,
                MediaPickingFlow.LIBRARY_ICON -> resolveLibraryPickerState()
                else -> {
                    super.pickerState
                }
            }
        }
    override var isOnlineOptionsDisabled = false

    override fun onPageAdded(position: Int, page: ScreenInfo, pageFragment: ScreenFragment) {
        super.onPageAdded(position, page, pageFragment)

        if (brandKitContext != null) {
            // Stores the ordinal, which onCreate turns back into an entry by indexing
            // BrandKitContext.entries.
            pageFragment.obtainArguments().putInt("argBrandKitContext", brandKitContext!!.ordinal)

            if (page == Screen.USER_VIDEOS)
                // Only the user-videos page gets the folder id, and only when a context is set.
                pageFragment.obtainArguments().putLong("argFolderId", folderId)
        }
        // Each flag is forwarded from the intent and defaults to false when absent.
        pageFragment.obtainArguments().putBoolean("argDisableOnlineOptions", intent.getBooleanExtra("argDisableOnlineOptions", false))
        pageFragment.obtainArguments().putBoolean("argOfferVideoTransitions", intent.getBooleanExtra("argOfferVideoTransitions", false))

        pageFragment.obtainArguments().putBoolean("argOfferSeparateGifOption", intent.getBooleanExtra("argOfferSeparateGifOption", false))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // -1 means no context. An index at or beyond the entry count throws when it is used.
        val contextIndex = intent.getIntExtra("argBrandKitContext", -1)

        if (contextIndex > -1) {
            BrandKitContext.entries.let { brandKitContexts ->
                brandKitContext = brandKitContexts[contextIndex]
                folderId = intent.getLongExtra("argFolderId", 0L)
            }
        }

        // The context and folder are assigned before this call.
        super.onCreate(savedInstanceState)
    }

    override val addExtraPickerState: Int
        get() = when (pickerAction) {
            "ADD_EXTRA" -> resolveLibraryPickerState()
            else -> super.addExtraPickerState
        }
}

/*
 * Defines the home screen's "get started" cards as a fixed set of enum entries. Each entry holds a
 * personal and a business drawable, a title string resource, a title binder, a visibility check
 * and a click action. A click either opens a help URL, posts a named Event, or navigates through
 * RedirectTarget. The companion supplies the personal and business card orderings. Callers filter
 * those lists with isVisible and render titles with bindTitle.
 */
package com.dorderio.app.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.solrelix.dorderio.R
import com.dorderio.app.BottomTab
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.aiImagesEnabled
import com.dorderio.app.utilities.countStockImages
import com.dorderio.app.utilities.getCompany
import com.dorderio.app.utilities.isAiEnabled
import com.dorderio.app.utilities.isImagesEnabled
import com.dorderio.app.utilities.isPdfEnabled
import com.dorderio.app.utilities.isScheduleEnabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isStockImagesLimited
import com.dorderio.app.utilities.isTeamEnabled
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.util.getStringFromJson
import kotlin.math.max

/**
 * By default the title binder sets the plain resource text and the visibility check always returns
 * true. onClick takes a Context receiver, so entries can call startActivity directly. IMAGES
 * clamps its plural count to at least 1, so a stock count of 0 still reads as one million.
 */
enum class GetStartedAction(@DrawableRes val imageId: Int, @DrawableRes val businessImageId: Int, @StringRes val titleId: Int,
                            val setTitle: TextView.(Int) -> Unit = { setText(it) },
                            val isDisplayed: () -> Boolean = { true },
                            val onClick: Context.() -> Unit) {
    // The title fills the full app name into the string. The URL comes from the help_center object
    // in remote config. If the config or help_center is absent, or getStringFromJson yields its
    // null default, the hardcoded fallback below is used.
    APP(R.drawable.get_started_dorderio, R.drawable.get_started_dorderio_business, R.string.getting_started_with_s,
        setTitle = { text = ColorHelper.getString(it, ColorHelper.resolveString(R.string.app_name_full)) },
        onClick = {
            val company = getCompany()
            val enterprise = company.isEnterprise
            val planId = company.planId?.toLongOrNull()

            val url = Dorderio.remoteConfig?.optJSONObject("help_center")?.let { helpCenter ->
                getStringFromJson(
                        when {
                            // isEnterprise is nullable, so both null and false fall through to the
                            // plan check.
                            enterprise == true ->
                                "get_started_url_enterprise_android"
                            // A planId that is missing or not numeric becomes null, which is not
                            // 1L, so it takes this branch. For example, "abc" gives null and
                            // selects the business key. Only a parsed value of exactly 1 reaches
                            // the last branch.
                            planId != 1L ->
                                "get_started_url_business_android"
                            else ->
                                "get_started_url_android"
                        },
                        null,
                        helpCenter
                )
            } ?: when {
                // The fallback keeps the same branch order as the config keys, so each plan case
                // gets a matching default.
                enterprise == true ->
                    "https://youtu.be/axmitQVi89Y"
                planId != 1L ->
                    "https://youtu.be/ndV8B_EvRUY"
                else ->
                    "https://youtu.be/f6oCeLkshHk"
            }

            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    ),
    PROJECT(R.drawable.get_started_project, R.drawable.get_started_project_business, R.string.create_your_first_project,
        onClick = {
            Event("cmdFabPressed").post(0L)
        }
    ),
    IMAGES(R.drawable.get_started_images, R.drawable.get_started_images_business, R.string.use_millions_of_stock_images,
        setTitle = {
            if (isStockImagesLimited)
                text = ColorHelper.getPluralString(R.plurals.p_use_d_million_stock_images, max(1, countStockImages(false)))
            else
                setText(it)
        },
        isDisplayed = { isImagesEnabled },
        onClick = {
            RedirectTarget.TAB.navigate(this, BottomTab.IMAGES.name)
        }
    ),
    ASSETS(R.drawable.get_started_library, R.drawable.get_started_library_business, R.string.populate_your_asset_library,
        onClick = {
            RedirectTarget.TAB.navigate(this, "BRAND_ASSETS")
        }
    ),
    TEAM(R.drawable.get_started_collaborate, R.drawable.get_started_collaborate_business, R.string.collaborate_with_team,
        isDisplayed = { isTeamEnabled },
        onClick = {
            Event("cmdInviteTeam").post(0L)
        }
    ),
    SCHEDULE(R.drawable.get_started_scheduler_business, R.drawable.get_started_scheduler_business, R.string.schedule_post,
        isDisplayed = { isScheduleEnabled },
        onClick = {
            RedirectTarget.TAB.navigate(this, BottomTab.SCHEDULE.name)
        }
    ),
    REMOVE_BACKGROUND(R.drawable.tools_remove_background, R.drawable.tools_remove_background_business, R.string.remove_image_background,
        isDisplayed = { isSignedIn && getCompany().isBusiness == true },
        onClick = {
            Event("cmdStartBackgroundRemoval").post(0L)
        }
    ),
    PDF(R.drawable.tools_pdf_business, R.drawable.tools_pdf_business, R.string.fully_edit_pdf_files,
        isDisplayed = { isPdfEnabled },
        onClick = {
            Event("cmdStartPdfEdit", booleanValue = true).post(0L)
        }
    ),
    AI_IMAGE(R.drawable.get_started_ai, R.drawable.get_started_ai, R.string.create_images_with_ai,
        isDisplayed = { aiImagesEnabled() },
        onClick = {
            RedirectTarget.AI_IMAGE.redirect(this, "Get started")
        }
    ),
    AI_WRITE(R.drawable.get_started_ai, R.drawable.get_started_ai, R.string.ai_write,
        isDisplayed = { isAiEnabled() },
        onClick = {
            RedirectTarget.AI_WRITE.redirect(this, "Get started")
        }
    );

    // Both lists are built once, and the accessors return those same list instances.
    companion object {
        /**
         * This follows declaration order, so reordering the entries above changes what personal
         * users see, and any new entry appears here automatically.
         */
        @JvmStatic
        val ORDER_PERSONAL = values().toList()

        /**
         * This order is written out by hand, with TEAM moved up to second. A newly added entry
         * will not reach business users unless it is listed here.
         */
        @JvmStatic
        val ORDER_BUSINESS = listOf(
                APP,
                TEAM,
                PROJECT,
                IMAGES,
                ASSETS,
                SCHEDULE,
                REMOVE_BACKGROUND,
                PDF,
                AI_IMAGE,
                AI_WRITE
        )

        /** The cards that a business user is shown, in [ORDER_BUSINESS]. */
        @JvmStatic
        fun forBusiness(): List<GetStartedAction> = ORDER_BUSINESS

        /** The cards that any other user is shown, in [ORDER_PERSONAL]. */
        @JvmStatic
        fun forDefault(): List<GetStartedAction> = ORDER_PERSONAL
    }

    // SCHEDULE, PDF, AI_IMAGE and AI_WRITE pass the same drawable for both forms, so this and
    // imageResBusiness match for them.
    val imageRes: Int get() = imageId

    val imageResBusiness: Int get() = businessImageId

    // This value is what callers pass back as the Int argument to bindTitle, which hands it to
    // setTitle.
    fun titleRes(): Int = titleId

    /** Whether the card is shown to this user now. */
    fun isVisible(): Boolean = isDisplayed()

    /** Shows the card's title [titleRes] on [view], as the card words it. */
    fun bindTitle(view: TextView, titleRes: Int) = view.setTitle(titleRes)
}

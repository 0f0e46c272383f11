package com.dorderio.app.utilities

import com.dorderio.core.base.appContext
import org.json.JSONObject

// The tools that the signed-in user's account opens to him, as the back-end last sent them: the
// flags of its "features" object and the "permissions" that he holds. Each answers "not allowed"
// when nothing is stored.

/** The feature flags of the signed-in user's account; null when none are stored. */
private val accountFeatures: JSONObject? get() = storedAccount?.optJSONObject("features")

/** True when the account may edit PDFs. */
fun canEditPdf(): Boolean = accountFeatures.hasFlag("function_edit_pdf")

/** True when the account may edit videos. */
fun canEditVideo(): Boolean = accountFeatures.hasFlag("function_edit_video")

/** True when the account may convert, split and merge files. */
fun canConvertFiles(): Boolean = accountFeatures.hasFlag("function_convert_files")

/** True when the account may remove the background of images. */
fun canRemoveBackground(): Boolean = accountFeatures.hasFlag("function_remove_background")

/** True when the account includes the stock images of Shutterstock. */
fun hasShutterstock(): Boolean = accountFeatures.hasFlag("shutterstock")

/** True when the user may invite members to his team. */
fun canInviteMembers(): Boolean = hasPermission("members_invite")

/** What the signed-in user's permissions let him use. */
object AccountPermissions {
    /** True when he may search and use the stock images. */
    fun canUseImages(): Boolean = hasPermission("images_use")
}

/** The signed-in user's permissions. */
fun permissions(): AccountPermissions = AccountPermissions

/** True when this app runs as the PDF editor app. */
fun isPdfEditorApp(): Boolean = appContext.packageName == App.PDF_EDITOR.packageName

/** True when this app is built as the video app. */
fun isVideoApp(): Boolean = isVideoEditorApp

/** True when the user may manage his company's seats. */
fun canManageSeats(): Boolean = hasPermission("seats_manage")

/** True when the account may have designs made from templates automatically, from its own data. */
fun isAutomationEnabled(): Boolean = accountFeatures.hasFlag("function_template_automation")

/** Whether this app can edit videos: the video editor's feature of the account. */
fun isVideoEditingAvailable(): Boolean = canEditVideo()

/** True when the stock library that the app offers is Shutterstock's, see [hasShutterstock]. */
fun usesShutterstock(): Boolean = hasShutterstock()

/**
 * How many million Shutterstock images the app's config says are included: in a business
 * subscription when [subscription], else in the free plan; 0 when the config names none.
 */
fun stockImageMillions(subscription: Boolean): Int =
    com.dorderio.app.Dorderio.appConfig?.optJSONObject("shutterstock")
        ?.optInt(if (subscription) "million_images_included_in_business" else "million_images_included", 0) ?: 0

/** True when the user may manage his company's templates (on the desktop site). */
fun canManageTemplates(): Boolean = hasPermission("templates_manage")

/**
 * Tints this drawable with [color], or with the colour resource [fallback] when [color] is 0 and
 * [fallback] isn't; a copy of its own is tinted when [mutate], so that others sharing it keep their colour.
 */
fun android.graphics.drawable.Drawable.tint(color: Int, fallback: Int, context: android.content.Context, mutate: Boolean) {
    val tint = if (color == 0 && fallback != 0) androidx.core.content.ContextCompat.getColor(context, fallback) else color
    (if (mutate) mutate() else this).setTint(tint)
}

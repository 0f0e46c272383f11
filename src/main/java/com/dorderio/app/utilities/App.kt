package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import android.content.pm.PackageManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R

/**
 * The apps that the program works with by package: the social networks that posts are scheduled
 * to (with what each lets other apps post, and how the network picker shows it), YouTube, this
 * app and the maker's other apps.
 */
enum class App(
    private val pkg: String?,
    private val title: String,
    private val network: Boolean = false,
    private val postsToProfile: Boolean = false,
    private val postsToPages: Boolean = false,
    @DrawableRes private val logoRes: Int = 0,
    @ColorRes private val colorId: Int = 0
) {
    INSTAGRAM("com.instagram.android", "Instagram", true, logoRes = R.drawable.ic_network_instagram, colorId = R.color.network_instagram),
    FACEBOOK("com.facebook.katana", "Facebook", true, postsToPages = true, logoRes = R.drawable.ic_network_facebook, colorId = R.color.network_facebook),
    TWITTER("com.twitter.android", "Twitter", true, postsToProfile = true, logoRes = R.drawable.ic_network_twitter, colorId = R.color.network_twitter),
    PINTEREST("com.pinterest", "Pinterest", true, postsToProfile = true, logoRes = R.drawable.ic_network_pinterest, colorId = R.color.network_pinterest),
    LINKEDIN("com.linkedin.android", "LinkedIn", true, postsToProfile = true, logoRes = R.drawable.ic_network_linkedin, colorId = R.color.network_linkedin),
    YOUTUBE("com.google.android.youtube", "YouTube"),

    /** This app, whichever package it runs as. */
    THIS(null, ""),
    DORDERIO("com.solrelix.dorderio", "Dorderio"),
    DORDERIO_PRO("com.solrelix.dorderio.pro", "Dorderio Pro"),
    PDF_EDITOR("com.dorderio.pdf", "PDF Editor"),
    COMMUNICATOR_AI("com.dorderio.communicator", "Communicator AI"),
    WATT("com.dorderio.watt", "Book Cover Maker");

    companion object {
        /** One of the parameters of what the app records, as its log shows it: "key=value". */
        @JvmStatic
        fun describeEntry(entry: Map.Entry<*, *>): String = "${entry.key}=${entry.value}"

        /** True when the app [packageName] is installed on this device. */
        @JvmStatic
        fun isInstalled(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** The app's package; this app's own for [THIS]. */
    @get:JvmName("packageNameValue")
    val packageName: String get() = pkg ?: appContext.packageName

    fun packageName(): String = packageName

    fun getPackageName(): String = packageName

    fun isInstalled(context: Context): Boolean = isInstalled(context, packageName)

    /** Whether the app is installed; false while [fragment] has no context to ask with. */
    fun isInstalled(fragment: Fragment): Boolean = fragment.context?.let { isInstalled(it) } == true

    /** Opens the app when it is installed, else its page in the store. */
    fun launch(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null)
            activity.startActivity(intent)
        else
            activity.installApp(packageName)
    }

    /** The name of the app or network as the user sees it. */
    fun displayName(): String = title.ifEmpty { appName() }

    /** True for the social networks that posts can be scheduled to. */
    fun isAvailable(): Boolean = network

    /** True when the network lets other apps post to the user's own profile. */
    fun canPostToProfile(): Boolean = postsToProfile

    /** True when the network lets other apps post to the pages that the user manages. */
    fun canPostToPages(): Boolean = postsToPages

    @DrawableRes
    fun logo(): Int = logoRes

    /** The icon of the network's sign-in button. */
    @DrawableRes
    fun buttonIcon(): Int = logoRes

    @ColorRes
    fun colorRes(): Int = colorId

    /** What adding the network does: an account that posts go to, or reminders to post by hand. */
    @StringRes
    fun actionTitle(): Int = if (postsToProfile || postsToPages) R.string.add_account else R.string.add_reminders
}

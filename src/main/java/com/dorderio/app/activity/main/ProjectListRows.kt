package com.dorderio.app.activity.main

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.util.LongSparseArray
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.model.Ad
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Page
import com.dorderio.app.model.PrintProduct
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.cancelPdfPreview
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.userId
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.core.base.dp
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.SpacingDecoration
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import com.squareup.picasso.RequestCreator
import okhttp3.FormBody
import org.json.JSONObject

// What the projects lists ([Projects]) and their rows ([ProjectViewHolder]) keep beside their items
// and screens: the ads placed among the projects, the projects marked as new, the progress dialog.

private val listAds = Collections.synchronizedMap(WeakHashMap<ProjectItem, Ad>())
private val listAdPositions = Collections.synchronizedMap(WeakHashMap<ProjectItem, Int>())

/** The ad that a row of the projects list shows in place of a project; null for a project. */
var ProjectItem.listAd: Ad?
    get() = listAds[this]
    set(value) {
        if (value == null) listAds.remove(this) else listAds[this] = value
    }

/** The index among the placed ads of the ad that the row shows; null for a project. */
var ProjectItem.listAdPosition: Int?
    get() = listAdPositions[this]
    set(value) {
        if (value == null) listAdPositions.remove(this) else listAdPositions[this] = value
    }

/** Whether the design has an animated preview: it supports animation. */
val Project.hasAnimation: Boolean? get() = supportsAnimation

/** The design's animated preview on the back-end: a video, or with [fallback] a GIF. */
fun Project.animationUrl(fallback: Boolean): String? =
    designId?.let { String.format("%sbrand/designs/%s/animation.%s", ApiUrls.baseUrl, it, if (fallback) "gif" else "mp4") }

private val newProjectIds = Collections.synchronizedSet(HashSet<String>())

/** Marks the project as new ([isNew]) or not, e.g. a copy that the user just made. */
fun Project.markAsNew(isNew: Boolean) {
    if (isNew) newProjectIds.add(id) else newProjectIds.remove(id)
}

val Project.isNew: Boolean get() = id in newProjectIds

/** The activity that shows the projects list, for its rows. */
val AnimatedPreview<*>.activity: Activity? get() = (this as? Recycler<*>)?.hostActivity()

/** How many items the list holds. */
val Recycler<*>.itemCount: Int get() = items.size

/** The name under which UI tests find the list of [Screen]. */
val Screen.testTag: String get() = name.lowercase()

/** The back-end calls of a projects list. */
val Fragment.repository: Repository get() = Repository()

private val progressDialogs = WeakHashMap<Fragment, ProgressDialog>()

/** The progress dialog that the screen shows, while it shows one. */
@Suppress("DEPRECATION")
val Fragment.progressDialog: ProgressDialog? get() = progressDialogs[this]

/** Shows a progress dialog with [title] and [message] over the screen, in place of one it showed. */
@Suppress("DEPRECATION")
fun Fragment.showProgressDialog(@StringRes title: Int, @StringRes message: Int) {
    val context = context ?: return
    hideProgressDialog()
    progressDialogs[this] = ProgressDialog.show(context, context.getString(title), context.getString(message), true, true)
}

/** Closes the screen's progress dialog. */
fun Fragment.hideProgressDialog() {
    progressDialogs.remove(this)?.dismiss()
}

/** Closes the screen. */
fun ScreenFragment.closeScreen() = close()

/** Shows [fragment] as a dialog over the activity. */
fun ToolbarActivity.showDialogScreen(fragment: DialogFragment) = showDialog(fragment)

/** Shows the screen [fragment] in the view [containerId]; [addToBackStack] lets the back key bring back the one before. */
fun ToolbarActivity.showScreen(fragment: Fragment, containerId: Int, transition: Transition?, addToBackStack: Boolean) =
    replaceScreen(fragment, containerId, transition, addToBackStack)

/** Keeps [spacingDp] dp between the list's cells and lets them scroll under its padding. */
fun PaginatedRecyclerScreenFragment<*>.setupRecyclerView(spacingDp: Int) {
    recyclerView.clipToPadding = false
    if ((0 until recyclerView.itemDecorationCount).none { recyclerView.getItemDecorationAt(it) is SpacingDecoration })
        recyclerView.addItemDecoration(SpacingDecoration(this, dp(spacingDp)))
}

/** The entry for the template id [key], given as its text; null for none or for a key that is no number. */
operator fun <E> LongSparseArray<E>.get(key: String): E? = key.toLongOrNull()?.let { get(it) }

/** Keeps [value] for the template id [key], given as its text; a key that is no number keeps nothing. */
fun <E> LongSparseArray<E>.put(key: String, value: E) {
    key.toLongOrNull()?.let { put(it, value) }
}

/** The project's pages, as the cells list them. */
val Project.pageList: List<Page> get() = pages

/** When the project was last changed. */
val Project.modifiedTime: Long get() = modified

/** Whether the project is the user's own rather than shared with him. */
val Project.isOwn: Boolean get() = ownerId == null || ownerId.toString() == userId

/** Whether the cell tells where the file is (on the device only, or uploaded): for PDFs and files on the device. */
val Project.showsStatus: Boolean get() = isPdf || isLocal

/** The design's file on the back-end that its preview is made from; null while it has none. */
val Project.localFile: String? get() = fileUrl.ifEmpty { url }.ifEmpty { null }

/** The preview of the design at [size] (a path part such as "/344/"): its first page's, else the back-end's. */
fun Project.getPreviewUrl(size: String): String =
    pages.firstOrNull()?.thumbUrl ?: String.format("%sbrand/designs/%s/preview%s", ApiUrls.baseUrl, designId, size)

/** Whether the preview changes, so that it is never taken from a cache. */
val Project.isRefreshable: Boolean get() = skipsImageCache || isTemporary

/** Whether the file of the project is on the device. */
val Project.isDownloaded: Boolean get() = localPath.isNotEmpty() && File(localPath).exists()

/**
 * Asks the back-end to make the design's preview; once it is made, the lists show it
 * ("cmdOnTheFlyJpegIsNowThere").
 */
@Suppress("UNUSED_PARAMETER")
fun Project.generatePreview(context: Context) {
    val design = designId ?: return
    // Asked once while it is being made: the answer redraws the row, which would ask again.
    if (!ProjectViewHolder.pendingPreviewIds.add(design)) return
    FirestarterK<JSONObject>(path = String.format("brand/designs/%s/preview", design), body = FormBody.Builder().build()) { response ->
        CommandEvent("cmdOnTheFlyJpegIsNowThere", id = design, flag = response.result != null).send()
    }
}

/**
 * Reads the project's details: a file on the device is looked at again (null once it is gone), a
 * design is read from the back-end; [callback] gets them.
 */
@Suppress("UNUSED_PARAMETER")
fun Project.fetchDetails(activity: Activity, download: Boolean, callback: (Project?) -> Unit) {
    if (isLocal) {
        val file = File(filePath.ifEmpty { localPath })
        callback(if (file.exists()) duplicate().also { it.modified = file.lastModified() } else null)
    } else
        fetchProject(activity as? FragmentActivity, designId, callback)
}

/** Lets go of what the cell loads for the project: the render of its first page. */
fun Project.release() = cancelPdfPreview(this)

/** Readies [creator]'s picture of the design's first page for its print: the bleed around it is shaded. */
@Suppress("UNUSED_PARAMETER")
fun PrintProduct.applyTransformation(creator: RequestCreator, downloadToDesignFolder: Boolean): RequestCreator = transform(creator, 0)

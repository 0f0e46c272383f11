/*
 * Lists the apps that accept a shared JPEG and, when one is tapped, saves the first selected page
 * of the project as a JPEG file and hands it to that app. fetchItems queries the package manager
 * and orders the results with PackageComparator. onItemClick launches share, which pings the
 * page's full image URL, saves the bitmap in the I/O context, and then starts the share intent. A
 * child overview fragment is added in setupViews, and pages picked there arrive through
 * onEventMainThread, which rewrites the "item" argument.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.imageUrl
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.dismissProgress
import com.dorderio.app.utilities.pingUrl
import com.dorderio.app.utilities.shareIntent
import com.dorderio.app.utilities.showUpgradeTag
import com.dorderio.core.base.storageDir
import com.dorderio.core.fragment.OptionsScreenFragment
import com.dorderio.core.util.Toaster
import com.dorderio.core.util.awaitBitmap
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.isFragmentReady
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.picassoFor
import com.dorderio.core.util.runBounded
import com.dorderio.core.util.useSuspending
import java.io.File
import java.util.concurrent.CancellationException

class ExportOptions : OptionsScreenFragment<ResolveItem>() {

    /**
     * When showUpgradeTag() is true, the row's tvTag shows the upgrade string; otherwise the label
     * is left as the layout sets it.
     */
    inner class TagViewHolder(view: View) : BaseViewHolder(view) {
        init {
            if (showUpgradeTag())
                view.findViewById<TextView>(R.id.tvTag).setText(R.string.upgrade)
        }
    }

    // Listed packages keep their order; the rest go after them, Dorderio's own apps first unless skipped
    private class PackageComparator(private val packages: List<String>, private val skipDorderio: Boolean) : Comparator<ResolveInfo> {
        override fun compare(a: ResolveInfo, b: ResolveInfo): Int {
            val aPackage = a.activityInfo.packageName
            // Listed packages rank by their index; unlisted ones rank at packages.size if they are
            // Dorderio apps and skipDorderio is false, otherwise at packages.size + 1. With three
            // listed packages, an unlisted Dorderio app ranks 3 and any other app ranks 4.
            val aPos = packages.indexOf(aPackage).takeIf { it > -1 } ?: packages.size + if (skipDorderio || !aPackage.startsWith("com.dorderio") && aPackage != App.DORDERIO.packageName) 1 else 0
            val bPackage = b.activityInfo.packageName
            val bPos = packages.indexOf(bPackage).takeIf { it > -1 } ?: packages.size + if (skipDorderio || !bPackage.startsWith("com.dorderio") && bPackage != App.DORDERIO.packageName) 1 else 0

            // Equal ranks compare as 0, and sortedWith is stable, so apps within one rank keep the
            // package manager's order.
            return compareValues(aPos, bPos)
        }
    }

    private fun formatsFor(activity: FragmentActivity, item: ResolveItem) = formatMap[packageKey(activity, item.resolveInfo)]

    // The apps that take a shared picture, Dorderio's own first
    override fun fetchItems(): List<ResolveItem> {
        val packageManager = requireActivity().packageManager
        // The query matches ACTION_SEND for the JPG mime type with no flags. With no listed
        // packages, Dorderio apps rank 0 and every other app ranks 1.
        return packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType(Format.JPG.mimeType), 0)
            .sortedWith(PackageComparator(emptyList(), false))
            .map { ResolveItem(it, packageManager) }
    }

    override fun onItemClick(position: Int, v: View) {
        launchSafely { share(items[position]) }
    }

    private suspend fun share(item: ResolveItem) {
        // Only the first selected page is shared. With no page selected, share returns before any
        // progress is shown.
        val selectedPage = selectedPages.firstOrNull() ?: return
        val fullImageFallbackUrl = project.pages[selectedPage].imageUrl("/1754/", fromOperation = true)

        showProgress(R.string.preparing_post)

        // A null result from pingUrl returns at once. A false result dismisses the progress and
        // stops before any file is written.
        val success = pingUrl(fullImageFallbackUrl) { isFragmentReady } ?: return
        if (!isScreenActive) return
        if (!success) {
            toolbarActivity?.dismissProgress()
            return
        }

        // saveShareImage itself returns a non-null Uri, so a null path comes from runBounded, and
        // the progress is dismissed.
        val path = runBounded(ioContext(), 5) { saveShareImage(selectedPage, fullImageFallbackUrl) }
        if (!isScreenAttached) return
        if (path == null) {
            activity?.dismissProgress()
            return
        }

        // The intent names the chosen app's package and, when known, its activity.
        val intent = shareIntent(project, listOf(path), item.packageName, Format.JPG.extension, item.resolveInfo.activityInfo?.name)
        try {
            startActivity(intent)
        } catch (e: Throwable) {
            // Cancellation is rethrown rather than logged, so a cancelled coroutine is not treated
            // as a failed launch.
            if (e is CancellationException) throw e
            logException(Log.ERROR, e)

            // When an explicit activity was named, the intent is sent again with its component
            // cleared. Without an activity name there is nothing to relax, so a toast is shown.
            if (item.resolveInfo.activityInfo?.name != null)
                startActivity(intent.setComponent(null))
            else
                Toaster.showToast(this@ExportOptions, R.string.you_dont_have_any_apps_capable_of_opening_this_type_of_file)
        }
    }

    private suspend fun saveShareImage(selectedPage: Int, fullImageFallbackUrl: String): Uri {
        val pageImageUrl = project.pages[selectedPage].imageUrl("/1754/", project)
        // When both URLs match, Picasso's synchronous get() loads the image once. Otherwise the
        // page image is awaited, and a null from awaitBitmap falls back to loading the full image
        // URL.
        val bitmap = if (fullImageFallbackUrl == pageImageUrl) {
            picassoFor(pageImageUrl).get()
        } else {
            awaitBitmap(picassoFor(pageImageUrl)) ?: picassoFor(fullImageFallbackUrl).get()
        }

        // For example, title "My Plan/A" and page index 0 give "My_Plan_A_1_" followed by the page
        // key, with no extension.
        val fileName = "${project.title.replace(' ', '_').replace('/', '_')}_${selectedPage + 1}_${project.pages[selectedPage].key()}"
        val userDirectory = File(storageDir, "shared_images").apply { mkdirs() }
        val file = File(userDirectory, fileName)

        // An earlier file of the same name is removed, so the bitmap is written fresh.
        if (file.exists()) {
            file.delete()
        }

        file.outputStream().useSuspending {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The authority is the app's package name plus ".fileprovider" and must match the
        // FileProvider declared for the app.
        return FileProvider.getUriForFile(requireActivity(), "${requireActivity().packageName}.fileprovider", file)
    }

    override val layoutId: Int get() = R.layout.fragment_export_options

    /** Shows the design's pages above the options, in the overview where the pages to share are picked. */
    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        // After recreation the restored child overview is kept rather than replaced.
        if (childFragmentManager.findFragmentById(R.id.flExportOverview) != null) return
        val overview = Screen.EXPORT_OVERVIEW.create()
        overview.arguments = Bundle().apply {
            putString("argProject", arguments?.getString("argProject"))
            putIntegerArrayList("item", ArrayList(selectedPages))
        }
        // commitNow runs the transaction synchronously, and AllowingStateLoss lets it run even
        // after state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.flExportOverview, overview).commitNowAllowingStateLoss()
    }

    /** The pages picked in the overview of this activity ("cmdPagesSelected") are the ones shared. */
    fun onEventMainThread(event: Event) {
        // Comparing event.number with the host activity's hashCode keeps events from other
        // activities out.
        if (event.name == "cmdPagesSelected" && event.number == activity?.hashCode()) {
            // Non-list data is ignored, and non-Int elements are dropped, so [0, "x", 2] becomes
            // [0, 2].
            val pages = (event.data as? List<*>)?.filterIsInstance<Int>() ?: return
            arguments = (arguments ?: Bundle()).apply { putIntegerArrayList("item", ArrayList(pages)) }
        }
    }
}

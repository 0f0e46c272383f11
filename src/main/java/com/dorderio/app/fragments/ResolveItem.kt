package com.dorderio.app.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.projectFrom
import com.dorderio.app.utilities.showProgress as showActivityProgress
import com.dorderio.core.fragment.OptionItem

/** An app that a design can be shared to: one of the activities that take a shared file ([resolveInfo]). */
class ResolveItem(val resolveInfo: ResolveInfo, packageManager: PackageManager) : OptionItem {
    val packageName: String get() = resolveInfo.activityInfo.packageName

    override val title: CharSequence? = resolveInfo.loadLabel(packageManager)

    override val icon: Drawable? = resolveInfo.loadIcon(packageManager)
}

/** The key of a share target: its package and activity. */
fun packageKey(context: Context, resolveInfo: ResolveInfo): String =
    resolveInfo.activityInfo.let { "${it.packageName}/${it.name}" }

/** For each share target on the device (by [packageKey]), the formats that it takes. */
val ExportOptions.formatMap: Map<String, List<Format>>
    get() {
        val context = requireContext()
        val map = LinkedHashMap<String, MutableList<Format>>()
        Format.values().forEach { format ->
            val intent = Intent(Intent.ACTION_SEND).setType(format.mimeType)
            context.packageManager.queryIntentActivities(intent, 0).forEach { info ->
                map.getOrPut(packageKey(context, info)) { ArrayList() }.add(format)
            }
        }
        return map
    }

/** The design that the screen shares, from its arguments. */
val ExportOptions.project: Project get() = projectFrom(arguments) ?: Project()

/** The pages chosen for sharing (the arguments' "item" list), else every page. */
val ExportOptions.selectedPages: List<Int>
    get() = arguments?.getIntegerArrayList("item") ?: project.pages.indices.toList()

/** Whether the screen still shows: added, not going away, with its view. */
val Fragment.isScreenActive: Boolean get() = isAdded && !isRemoving && view != null

/** Whether the screen is still attached to its activity. */
val Fragment.isScreenAttached: Boolean get() = isAdded && activity != null

/** Shows [message] with a spinner over the screen's activity. */
fun Fragment.showProgress(@StringRes message: Int) {
    activity?.showActivityProgress(message)
}

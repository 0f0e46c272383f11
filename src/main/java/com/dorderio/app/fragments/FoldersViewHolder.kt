/*
 * Hosts a folder-screen fragment inside one RecyclerView row. attach inflates a container and,
 * once the row is laid out, creates the fragment for folderScreen and lets the subclass set it up.
 * It then adds the fragment to the recycler's fragment, or else to the activity. A deferred step
 * either lets the row wrap its content or, if detach cancelled the attach in the meantime, removes
 * the fragment again. detach removes the fragment at once, freezes the row height and empties the
 * row. The attaching and detaching sets, keyed by fragment hashCode, coordinate these two paths.
 */
package com.dorderio.app.fragments

import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.d
import com.dorderio.core.util.findScreen
import com.dorderio.core.util.inflate
import com.dorderio.core.util.isActive
import com.dorderio.core.util.isAttached
import com.dorderio.core.util.logException
import com.solrelix.dorderio.R
import java.util.concurrent.CancellationException

abstract class FoldersViewHolder<T>(recycler: Recycler<T>, v: View) : RecyclerViewHolder<T>(recycler, v, false) {

    companion object {
        /**
         * Screens that may contain this row; findFor returns null for any other screen.
         */
        private val folderScreens = listOf(
            Screen.USER_PDFS,
            Screen.USER_PROJECTS,
            Screen.BRAND_KIT_IMAGES,
            Screen.BRAND_KIT_LOGOS,
            Screen.BRAND_KIT_ICONS,
            Screen.BRAND_KIT_TEXTS
        )

        /**
         * Finds the [FoldersViewHolder] shown in the list of the given fragment, or null if
         * there is none.
         */
        fun findFor(fragment: ScreenFragment): FoldersViewHolder<*>? {
            // Finds the row by the tag set in init, then its view holder. Any failure other than a
            // CancellationException is logged and gives null.
            return try {
                val contextFragmentScreen = fragment.screen

                if (contextFragmentScreen != null && contextFragmentScreen in folderScreens && fragment.isAttached())
                    ((fragment as? Recycler<*>)?.recyclerView?.findViewWithTag<View>("FOLDERS_VIEW_EXECUTE_LAYOUT_CHANGES_IMMEDIATELY")?.let {
                        (fragment as? Recycler<*>)?.recyclerView?.findContainingViewHolder(it)
                    } as? FoldersViewHolder<*>)
                else
                    null
            } catch (e: Throwable) {
                if (e is CancellationException)
                    throw e

                logException(Log.WARN, e)
                null
            }
        }
    }

    /**
     * Hashes of fragments that have been added but not yet confirmed by the deferred step. detach
     * deletes an entry to cancel that attach.
     */
    private val attaching = SparseBooleanArray()

    /**
     * Non-empty only while detach runs; attach and its layout callback return early during that
     * time.
     */
    private val detaching = SparseBooleanArray()

    // Init ---------------------------------------------------------------------------------------

    final override fun bind(position: Int, item: T) {}

    init {
        recycler.fixOutOfBoundsViewMargin(v)

        v.tag = "FOLDERS_VIEW_EXECUTE_LAYOUT_CHANGES_IMMEDIATELY"
    }

    // Folders view -------------------------------------------------------------------------------

    final override fun attach() {
        if (detaching.size() != 0) {
            return
        }

        val vg = itemView as ViewGroup

        if (vg.childCount == 0)
            vg.inflate(R.layout.folders_container, true)

        vg.onLaidOutInRecycler {
            if (detaching.size() != 0) {
                return@onLaidOutInRecycler
            }

            val fragment = folderScreen.create()
            val hash = fragment.hashCode()

            attaching.put(hash, true)

            d("Attaching folders $hash in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")

            try {
                // Inflated again because detach empties the row, and that may have happened before
                // this callback ran.
                if (vg.childCount == 0)
                    vg.inflate(R.layout.folders_container, true)

                initFolderFragment(fragment)

                (recycler?.fragment as? ScreenFragment)?.addChildFragment(fragment, R.id.foldersContainer)
                    ?: recycler?.activity?.addFragment(fragment, R.id.foldersContainer)

                runDelayed(0L) {
                    if (attaching[hash]) {
                        // Undoes the fixed height that detach pins on the row.
                        vg.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                        vg.requestLayout()

                        d("Attached folders $hash in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")

                        attaching.delete(hash)
                    } else {
                        try {
                            val recyclerFragment = recycler?.fragment
                            // If the recycler's fragment exists but is not active, nothing is
                            // removed. With no recycler fragment, the fragment is removed through
                            // the activity.
                            if (recyclerFragment == null || recyclerFragment.isActive())
                                recycler?.fragment?.childFragmentManager?.beginTransaction()?.remove(fragment)
                                    ?.commitNowAllowingStateLoss() ?: recycler?.activity?.removeFragment(fragment)

                            d("Stopped attaching folders $hash in ${recycler?.hashCode()} (VH ${this@FoldersViewHolder.hashCode()})")
                        } catch (e: Throwable) {
                            if (e is CancellationException)
                                throw e

                            logException(Log.WARN, e)
                        }
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException)
                    throw e

                logException(Log.ERROR, e)
            }
        }
    }

    abstract fun initFolderFragment(fragment: ScreenFragment): ScreenFragment

    abstract val folderScreen: Screen

    final override fun detach() {
        val fragmentManager = recycler?.fragment?.childFragmentManager
            ?: (recycler?.activity as? FragmentActivity)?.supportFragmentManager ?: return
        // Finds the fragment by its screen, which yields the same object, and so the same hash,
        // that attach stored.
        val folders = fragmentManager.findScreen { it.screen == folderScreen } ?: return

        if (detaching[folders.hashCode()])
            return

        detaching.put(folders.hashCode(), true)
        // Cancels a pending attach, so its deferred step removes the fragment rather than showing
        // it.
        attaching.delete(folders.hashCode())

        d("Detaching folders ${folders.hashCode()} in ${recycler?.hashCode()} (VH ${this.hashCode()})")

        try {
            fragmentManager.beginTransaction().remove(folders).commitNow()
        } catch (e: Throwable) {
            if (e is CancellationException)
                throw e

            logException(Log.WARN, e)
        }

        // Keeps the row's current height (for example, 480 stays 480) while its content is
        // removed. A row that has not been laid out yet (height 0) gets MATCH_PARENT.
        itemView.layoutParams.height = itemView.height.takeIf { it > 0 } ?: RecyclerView.LayoutParams.MATCH_PARENT

        (itemView as? ViewGroup)?.removeAllViews()

        d("Detached folders ${folders.hashCode()} in ${recycler?.hashCode()} (VH ${this.hashCode()})")

        detaching.delete(folders.hashCode())
    }
}

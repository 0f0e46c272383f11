/*
 * Creates child screen fragments for a PagerHost from its pages list, using a
 * FragmentStatePagerAdapter. The host is held only through a weak reference, and each method falls
 * back to an empty or absent result once that reference is cleared. Created and restored fragments
 * are put into the host's fragments array by position and removed when destroyed. getItemPosition
 * reads that same array to map a fragment back to its position.
 */
package com.dorderio.core.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dorderio.core.base.PagerHost
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.args
import com.dorderio.core.util.logException
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

open class ScreenPagerAdapter : FragmentStatePagerAdapter {

    private val pagerRef: WeakReference<PagerHost>

    val pager: PagerHost? get() = pagerRef.get()

    /**
     * Once the host is gone the count is 0.
     */
    override fun getCount() = pager?.count ?: 0

    override fun getPageTitle(position: Int): String? = pager?.titles?.get(position)

    override fun getItem(position: Int): Fragment {
        val pager = pager ?: throw IllegalStateException("The pager's host is gone")
        // Position indexes pages directly, so it must be within the host's pages list.
        val page: ScreenInfo = pager.pages[position]

        return page.create().apply {
            pager.onPageAdded(position, page, this)
            args.putInt("page", position)
            args.putBoolean("request_windows_insets", true)
            // A title is put into the arguments only when it is present and not blank.
            getPageTitle(position)?.takeIf { it.isNotBlank() }?.let { args.putString("page_title", it) }

            pager.fragments.put(position, this@apply)
            pager.setFragment(position, this@apply)
        }
    }

    override fun getItemPosition(item: Any): Int {
        val fragments = pager?.fragments
        val index = fragments?.indexOfValue(item as ScreenFragment) ?: -1
        // Example: with entries {0: A, 2: B} and item B, indexOfValue gives 1 and keyAt(1) gives
        // 2; a fragment that is not in the array gets POSITION_NONE.
        return if (index < 0 || fragments == null) POSITION_NONE else fragments.keyAt(index)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so it is registered with the host again here.
        val f = super.instantiateItem(container, position)

        if (f is ScreenFragment) {
            pager?.run {
                fragments.put(position, f)
                // A restored fragment that is idle and already resumed is refreshed only if it is
                // a Recycler.
                if (f.isIdle && f.isResumed)
                    (f as? Recycler<*>)?.refresh()
                setFragment(position, f)
            }
        }

        return f
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Removed before the superclass call, so the entry is gone even if that call throws.
        pager?.fragments?.remove(position)

        try {
            super.destroyItem(container, position, item)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Only IllegalStateException is logged and swallowed; every other throwable, including
            // cancellation, is rethrown.
            if (e !is IllegalStateException) throw e
            logException(6, e)
        }
    }

    /**
     * The host fragment's child fragment manager is used when it has a fragment; otherwise the
     * host's toolbarActivity must be non-null.
     */
    constructor(pager: PagerHost) : super(pager.fragment?.childFragmentManager ?: pager.toolbarActivity!!.supportFragmentManager) {
        this.pagerRef = WeakReference(pager)
    }
}

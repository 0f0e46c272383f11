/*
 * Toggles nested scrolling on a paginated RecyclerView from lock commands, and keeps a JSON
 * restriction set across recreation. The lock has two sources: the argument flag
 * nestedScrollingLocked (default true) and the last event flag nestedScrollingLock. For vertical
 * layouts, a scroll listener re-applies the lock on every scroll and releases it at the last item
 * while the argument flag is true. Child screens receive the argument flag plus a delayed re-send
 * of the last event flag.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.emptyJson
import com.dorderio.app.utilities.hasRestriction
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.fragmentArguments
import com.dorderio.core.util.hasView
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.logThrowable
import java.util.concurrent.CancellationException
import org.json.JSONObject

abstract class LockableRecyclerScreenFragment<T> : PaginatedRecyclerScreenFragment<T>() {
    private lateinit var verticalScrollListener: RecyclerView.OnScrollListener

    /**
     * Last lock value received through a cmdToggleNestedScrollingLock event, or null if none was received yet.
     */
    private var nestedScrollingLock: Boolean? = null

    /**
     * Lock flag passed in through the fragment arguments, true by default.
     */
    private var nestedScrollingLocked: Boolean = true

    /**
     * Restored from saved state or arguments under "argRestrictions", written back in
     * onSaveInstanceState, and queried by isRestricted.
     */
    var restrictions: JSONObject = emptyJson()

    override fun initScrollListener() {
        super.initScrollListener()

        // Only built here; refreshScrollListener reads this lateinit field, so initScrollListener
        // must run first.
        verticalScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(v: RecyclerView, dx: Int, dy: Int) {
                updateScrollLock()

                // dy > 0 with no further downward scroll means the user pushed past the bottom;
                // the app bar is collapsed only when the argument flag is false.
                if (!nestedScrollingLocked && dy > 0 && !v.canScrollVertically(1))
                    toolbarActivity()?.appBarLayout()?.setExpanded(false)
            }
        }
    }

    override fun setItems(items: Collection<T>?) {
        super.setItems(items)

        if (nestedScrollingLock != null)
            // New items change itemCount, so the lock is recomputed, but only once an event flag
            // exists.
            launchCoroutine(lifecycleScope) { updateScrollLock() }
    }

    override fun refreshScrollListener() {
        super.refreshScrollListener()

        // Removing before adding keeps repeated refreshes from registering the listener twice.
        recyclerView().removeOnScrollListener(verticalScrollListener)

        // Any other layout manager, or none, gives null, so the listener stays detached.
        val isVertical = when (val layoutManager = layoutManager()) {
            is LinearLayoutManager -> layoutManager.orientation == RecyclerView.VERTICAL
            is StaggeredGridLayoutManager -> layoutManager.orientation == RecyclerView.VERTICAL
            else -> null
        }

        if (isVertical == true)
            recyclerView().addOnScrollListener(verticalScrollListener)
    }

    override fun showScreen(screen: ScreenFragment, container: Int, transition: Transition?, addToBackStack: Boolean, isScreen: Boolean) {
        // The child inherits this screen's argument flag before it is shown.
        fragmentArguments(screen).putBoolean("cmdToggleNestedScrollingLock", nestedScrollingLocked)

        super.showScreen(screen, container, transition, addToBackStack, isScreen)

        // Local copy lets the nullable field smart-cast.
        val nestedScrollingLock = nestedScrollingLock

        if (nestedScrollingLock != null) {
            CommandEvent(
                "cmdToggleNestedScrollingLock",
                flag = nestedScrollingLock
            ).sendDelayed(200L)
        }
    }

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)

        // Re-applies an event flag received before this point, since setNestedScrollingLock does
        // nothing without a view.
        nestedScrollingLock?.let {
            setNestedScrollingLock(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both give true.
        nestedScrollingLocked = arguments?.getBoolean("cmdToggleNestedScrollingLock", true) ?: true

        // Load previous values

        val state = savedInstanceState ?: arguments

        if (state != null) {
            if (state.containsKey("argRestrictions"))
                // The !! throws if the key is present but maps to null.
                restrictions = JSONObject(state.getString("argRestrictions")!!)
        }
    }

    open fun onEventMainThread(event: CommandEvent) {
        when (event.command) {
            "cmdToggleNestedScrollingLock" -> {
                // An event with this command but no flag throws here.
                nestedScrollingLock = event.flag!!
                setNestedScrollingLock(nestedScrollingLock!!)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("argRestrictions", restrictions.toString())
    }

    protected open fun isRestricted(function: String) = restrictions.hasRestriction(function)

    protected fun setNestedScrollingLock(lock: Boolean) {
        // Lock true disables nested scrolling; without a view the call is a no-op.
        if (hasView())
            recyclerView().isNestedScrollingEnabled = !lock
    }

    private fun updateScrollLock(): Throwable? {
        return try {
            when {
                // Release the lock once the last item is shown
                nestedScrollingLocked && layoutManager() != null && lastVisibleItemPosition() == layoutManager()!!.itemCount - 1 -> setNestedScrollingLock(false)

                // Otherwise apply the last received lock value
                nestedScrollingLock != null -> setNestedScrollingLock(nestedScrollingLock!!)
            }
            null
        } catch (e: Throwable) {
            // Cancellation is rethrown so coroutines still cancel; other errors are logged and
            // returned, and onScrolled ignores the result.
            if (e is CancellationException) throw e
            logThrowable(Log.ERROR, e)
            e
        }
    }
}

package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.Page
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.hasRestriction
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.RecyclerAdapter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.onLaidOutWithFragment
import de.greenrobot.event.EventBus
import org.json.JSONObject

/**
 * A list of the pages of a project whose template may restrict what the user can do with them:
 * [restrictions] come from the arguments ("argRestrictions") or the saved state, [hasFunction] asks
 * them, and the screen hears the program's commands in [onEventMainThread]. A header view of the
 * screen's layout ([getHeaderView]) may head the list.
 */
abstract class RestrictedPagesFragment : RecyclerScreenFragment<Page>() {

    /** The functions of the template that the user may or may not use; empty for none known. */
    var restrictions: JSONObject = JSONObject()

    /** Where the screen loads what it needs from the back-end. */
    val repository: Repository get() = Dorderio.repository

    /** The progress view: the screen's own one, else its activity's. */
    val progress: View? get() = view?.findViewById(R.id.progressMain) ?: (activity as? ToolbarActivity)?.progressView

    /** Whether the template lets the user use [function]. */
    open fun hasFunction(function: String): Boolean = !restrictions.hasRestriction(function)

    /** Whether the screen lacks something it needs, which [refreshFromNetwork] then loads. */
    open fun needsReload(): Boolean = false

    override val isNeedsRefresh: Boolean get() = needsReload()

    /** The id of the view shown while there are no pages; -1 for none. */
    open fun getEmptyViewId(): Int = R.id.bRefresh

    override val emptyView: View? get() = getEmptyViewId().takeIf { it != -1 }?.let { view?.findViewById(it) }

    /** Whether the activity's toolbar shows above the screen. */
    open fun showsToolbar(): Boolean = true

    /** A view of the screen's layout that the list shows as its first row; null for none. */
    open fun getHeaderView(): View? = null

    /** The header view once found: while the list lays its row out, the screen's layout no longer reaches it. */
    private var header: View? = null

    private fun header(): View? = header ?: getHeaderView().also { header = it }

    override fun getHeaderCount() = if (header() != null) 1 else 0

    override fun onDestroyView() {
        super.onDestroyView()
        header = null
    }

    /** Whether the page at [position] is the selected one. */
    open fun isItemSelected(position: Int): Boolean = false

    override fun isSelectedAt(position: Int) = isItemSelected(position)

    /** The header row takes [getHeaderView], moved out of the screen's layout into the list. */
    override fun createAdapter(): RecyclerView.Adapter<RecyclerViewHolder<Page>> = object : RecyclerAdapter<Page>(this) {
        override fun getItemViewType(position: Int) =
            if ((items.isNotEmpty() || !emptyShown) && position < headerCount()) HEADER_VIEW_TYPE
            else super.getItemViewType(if (items.isEmpty()) position else itemPosition(position))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<Page> {
            val header = header()
            if (viewType != HEADER_VIEW_TYPE || header == null) return super.onCreateViewHolder(parent, viewType)
            (header.parent as? ViewGroup)?.removeView(header)
            header.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return HeaderViewHolder(header)
        }
    }

    /** The row that holds the header view. */
    inner class HeaderViewHolder(v: View) : BaseViewHolder(v)

    override fun isFullSpan(position: Int) = position < headerCount()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the arguments; both hold the restrictions as a JSON string.
        val state = savedInstanceState?.takeIf { it.containsKey("argRestrictions") } ?: arguments
        state?.getString("argRestrictions")?.takeIf { it.isNotEmpty() }?.let { restrictions = JSONObject(it) }

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        (activity as? ToolbarActivity)?.toolbar?.visibility = if (showsToolbar()) View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("argRestrictions", restrictions.toString())
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Runs [block] once [v], a row of the list, is laid out while the screen is there. */
    fun onLaidOutInRecycler(v: View, block: () -> Unit) = onLaidOutWithFragment(v, this) { block() }

    /** A command of the program, heard on the main thread. */
    open fun onEventMainThread(event: CommandEvent) {}

    companion object {
        /** The view type of the header row. */
        const val HEADER_VIEW_TYPE = -1
    }
}

/*
 * Shows a nested list of get-started actions inside a screen fragment, where both the action set
 * and several visuals depend on isBusiness(). getVisibleActions picks the business or default set
 * and keeps only visible entries. getItemViewType assigns a view type to each position, and
 * getLayoutRes and createViewHolder must map those same constants to matching layouts and holders.
 * A click logs an analytics event with the item's title, then runs the item's own onClick with the
 * hosting activity.
 */
package com.dorderio.app.fragments.template

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.model.GetStartedAction
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.isBusiness
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.recycler.FragmentNestedRecycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.scanForActivity
import com.dorderio.core.base.textColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.applyBackgroundColor
import com.dorderio.core.util.bind
import com.dorderio.core.util.titleForAnalytics
import com.dorderio.core.util.withAlpha

class GetStarted(
    fragment: ScreenFragment,
    recyclerView: RecyclerView,
    viewHolder: RecyclerViewHolder<*>
) : FragmentNestedRecycler<GetStartedAction>(
    fragment, recyclerView, viewHolder
) {
    /**
     * Property initializers run in declaration order with init blocks, so this value is already
     * set when initList runs below.
     */
    override val doInitialRefreshFromNetwork = false

    init {
        initList()
    }

    override fun getVisibleActions() = (if (isBusiness()) GetStartedAction.forBusiness() else GetStartedAction.forDefault()).filter {
        it.isVisible()
    }

    override fun onItemClick(v: View, position: Int) {
        val item = f[position]

        Analytics.logEvent("Get started click", mapOf("item" to item.titleForAnalytics()))
        // If no activity can be found from the view's context, the click is still logged but the
        // action does not run.
        v.context?.scanForActivity()?.let { item.onClick(it) }
    }

    override fun createViewHolder(v: View, viewType: Int) = when (viewType) {
        FIRST_VIEW -> FirstViewHolder(v)
        AI_IMAGE_VIEW -> AiImageViewHolder(v)
        AI_WRITE_VIEW -> AiWriteViewHolder(v)
        else -> ViewHolder(v)
    }

    /**
     * The Nothing return type means any call ends in an exception and never returns normally.
     */
    override fun createUnsupported(v: View, viewType: Int): Nothing =
        throw IllegalStateException()

    /**
     * Nothing is shown or changed when the list is empty.
     */
    override fun onListEmpty() = Unit

    override fun getLayoutRes(viewType: Int) = when (viewType) {
        // The header layout also has a separate business variant, unlike the two AI layouts.
        FIRST_VIEW -> if (isBusiness()) R.layout.item_get_started_action_first_business else R.layout.item_get_started_action_first
        AI_IMAGE_VIEW -> R.layout.item_get_started_ai_image
        AI_WRITE_VIEW -> R.layout.item_get_started_ai_write
        else -> R.layout.item_get_started_action
    }

    // The first position always uses the header layout; other actions use the default view type 0
    override fun getItemViewType(position: Int) = when {
        position == 0 -> FIRST_VIEW
        // Position 0 is checked first, so an AI action placed first in the list gets the header
        // type, not its own.
        f[position] == GetStartedAction.AI_IMAGE -> AI_IMAGE_VIEW
        f[position] == GetStartedAction.AI_WRITE -> AI_WRITE_VIEW
        else -> 0
    }

    open inner class BaseViewHolder(v: View) : RecyclerViewHolder<GetStartedAction>(this@GetStarted, v) {
        private val tvTitle: TextView by bind(R.id.tvTitle)

        override fun bind(position: Int, item: GetStartedAction) {
            item.bindTitle(tvTitle, item.titleRes())
        }
    }

    inner class ViewHolder(v: View) : BaseViewHolder(v) {
        private val ivImage: ImageView by bind(R.id.ivImage)

        override fun bind(position: Int, item: GetStartedAction) {
            super.bind(position, item)
            // The business image is picked here on each bind, not once when the holder is created.
            ivImage.setImageResource(if (isBusiness()) item.imageResBusiness else item.imageRes)
        }
    }

    inner class AiImageViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isBusiness())
                // Business mode dims this label with withAlpha(128), while the write holder below
                // uses the plain text color.
                v.findViewById<TextView>(R.id.tvAi).setTextColor(v.context.textColor.withAlpha(128))
        }
    }

    inner class AiWriteViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isBusiness())
                v.findViewById<TextView>(R.id.tvAi).setTextColor(v.context.textColor)
        }
    }

    inner class FirstViewHolder(v: View) : BaseViewHolder(v) {
        init {
            if (isBusiness())
                v.findViewById<View>(R.id.rlBackground).applyBackgroundColor(primaryColor(v).withAlpha(51))
        }
    }

    companion object {
        /**
         * These start at 1 so none clashes with 0, the default type used for ordinary actions.
         */
        private const val FIRST_VIEW = 1
        private const val AI_IMAGE_VIEW = 2
        private const val AI_WRITE_VIEW = 3
    }
}

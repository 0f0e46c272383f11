package com.dorderio.app.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.solrelix.dorderio.R

/**
 * The pages of a popover's [pager], each with a top and a bottom half of options (tagged
 * "popoverPage<index>"). All pages are in the pager from the start, so that options can be put
 * into them before it is laid out; [pageCount] then drops the pages that stay empty.
 */
class PopoverPagerAdapter(private val context: Context, private val pager: ViewPager) : PagerAdapter() {

    private val pages = mutableListOf<View>()

    var pageCount = MAX_PAGES
        set(value) {
            field = value
            pages.drop(value).forEach { (it.parent as? ViewGroup)?.removeView(it) }
        }

    init {
        repeat(MAX_PAGES) { pager.addView(page(it)) }
    }

    private fun page(position: Int): View = pages.getOrNull(position)
        ?: LayoutInflater.from(context).inflate(R.layout.editor_add_popover_page, pager, false)
            .apply { tag = "popoverPage$position" }.also { pages += it }

    override fun getCount() = pageCount

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        page(position).also { if (it.parent == null) container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun getItemPosition(item: Any): Int = pages.indexOf(item).takeIf { it in 0 until pageCount } ?: POSITION_NONE

    companion object {
        /** Room for twelve options, six a page. */
        const val MAX_PAGES = 2
    }
}

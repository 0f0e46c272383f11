package com.dorderio.app.fragments.tour

import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.dorderio.app.fragments.showScreen
import com.dorderio.core.base.ScreenInfo
import com.dorderio.core.fragment.TourPage
import com.solrelix.dorderio.R

/** A tour page with a title, a text and a button that opens [target], else goes on to the next page or ends the tour. */
abstract class InfoTourPage : TourPage() {
    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val textRes: Int

    @get:StringRes
    open val actionRes: Int get() = R.string.tour_next

    open val target: ScreenInfo? get() = null

    override val pageName: String get() = screen?.getName() ?: javaClass.simpleName

    override fun getLayoutResId() = R.layout.fragment_tour_info

    override fun onCreateView(savedInstanceState: android.os.Bundle?) =
        bindTourPage(titleRes, textRes, actionRes) { onAction() }

    open fun onAction() {
        target?.let { showScreen(it) } ?: nextTourPage()
    }
}

/** Fills the tour page's title, text and button ([R.layout.fragment_tour_info]); the button runs [action]. */
fun TourPage.bindTourPage(@StringRes titleRes: Int, @StringRes textRes: Int, @StringRes actionRes: Int, action: () -> Unit) {
    val view = view ?: return
    view.findViewById<TextView>(R.id.tvTitle)?.setText(titleRes)
    view.findViewById<TextView>(R.id.tvText)?.setText(textRes)
    view.findViewById<Button>(R.id.bNext)?.run {
        setText(actionRes)
        setOnClickListener { action() }
    }
}

/** Goes on to the next page of the tour; on the last page, or outside a pager, the tour ends. */
fun TourPage.nextTourPage() {
    val pager = parentPager
    if (pager != null && pager.currentPage < pager.count - 1) pager.next()
    else activity?.finish()
}

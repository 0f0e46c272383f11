package com.dorderio.app.fragments.create

import android.os.Bundle
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.getProject
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.picassoRequest
import com.solrelix.dorderio.R

/** One page of the project viewer: the picture of the page at this screen's place in the pager, of the project in "argProject". */
class ViewerPage : ScreenFragment() {

    override val screen = Screen.VIEWER_PAGE

    override fun layoutId() = R.layout.fragment_viewer_page

    override fun onCreateView(savedInstanceState: Bundle?) {
        val page = arguments.getProject()?.pages?.getOrNull(pageIndex) ?: return
        view?.findViewById<ImageView>(R.id.ivPage)?.let { picassoRequest(page.url.ifEmpty { page.thumbUrl }).into(it) }
    }
}

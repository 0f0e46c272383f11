package com.dorderio.app.fragments.editor

import android.view.View
import com.solrelix.dorderio.R

// What a fling on the current page of the page order (PageOrderFlingListener) asks of the screen.

/** The position of the page that the page order shows as the current one. */
fun PageOrder.getCurrentPositionOf(): Int = currentPosition

/** Shows the page at [position] as the current one, as the user's choice. */
fun PageOrder.scrollTo(position: Int) = onPageSelect(position, true)

/** The view that the fling runs over: the current page. */
val PageOrder.touchedView: View? get() = view?.findViewById(R.id.rlCurrentPage)

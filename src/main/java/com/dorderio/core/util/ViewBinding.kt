package com.dorderio.core.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** The view [id] of the fragment's current view; reading it while the view is missing throws. */
fun <V : View> Fragment.bindView(id: Int): ViewIdDelegate<V> = ViewIdDelegate(this, id)

/** The view [id] of the fragment's current view, or null. */
fun <V : View> Fragment.bindViewOrNull(id: Int): ViewIdDelegate<V?> = ViewIdDelegate(this, id, true)

/** The view [id] of the holder's item, looked up on first use. */
fun <V : View> RecyclerView.ViewHolder.bind(id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<V>(id)!! }

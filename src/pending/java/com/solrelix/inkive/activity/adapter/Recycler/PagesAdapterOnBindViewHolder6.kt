/*
 * Forwards a click to the adapter's listener as onPageMove with the holder's current adapter
 * position.
 */
package com.solrelix.inkive.activity.adapter.Recycler

internal class PagesAdapterOnBindViewHolder6(
  private val adapter: PagesAdapter,
  private val holder: PageViewHolder
): (Any?) -> Unit {
  override fun invoke(v: Any?) {
    PagesAdapter.getListener(adapter).onPageMove(holder.adapterPosition)
  }
}

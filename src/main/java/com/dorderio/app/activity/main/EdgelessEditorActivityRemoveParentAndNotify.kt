/*
 * Resets the parent item, or the item itself when there is no parent, and each sub-item to its
 * resource icon, label and page index, removes the parent from balloonPopups, then notifies the
 * recycler that the cell at position changed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ActionItem
import com.dorderio.core.base.recycler.RecyclerUtils

class EdgelessEditorActivityRemoveParentAndNotify(
  private val activity: DesignEditorActivity,
  private val parentItem: ActionItem?,
  private val item: ActionItem,
  private val position: Int
) : Function0<Unit> {
  override operator fun invoke() {
    removeParentAndNotify()
  }

  fun removeParentAndNotify() {
    (parentItem ?: item).apply {
      icon = iconRes
      title = labelRes
      pageIndex = groupRes
    }

    parentItem?.subItems?.forEach {
      it.icon = it.iconRes
      it.title = it.labelRes
      it.pageIndex = it.groupRes
    }

    activity.balloonPopups.remove(parentItem)

    RecyclerUtils.notifyItemChanged(activity, position)
  }
}

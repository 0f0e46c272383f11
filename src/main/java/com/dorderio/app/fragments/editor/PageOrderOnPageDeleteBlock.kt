package com.dorderio.app.fragments.editor

import com.dorderio.app.model.Page

private fun PageOrder.onPageDeleteBlock(item: Page) {
    // 0 is View.VISIBLE, so progress shows while the delete runs.
    setProgressVisibility(0)
    deleteDesign(item)
}

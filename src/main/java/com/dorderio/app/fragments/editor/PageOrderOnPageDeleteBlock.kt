package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.Page

private fun PageOrder.onPageDeleteBlock(item: Page) {
    // Progress shows while the delete runs.
    setProgressVisibility(View.VISIBLE)
    deleteDesign(item)
}

/*
 * Finishes a network refresh of the page order, but only while the fragment is active. It hides
 * progress, then shows an error or updates the loaded data, and then rebuilds drag and drop and
 * the trailing empty page.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.Page
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.isActiveFragment

private fun PageOrder.refreshFromNetworkBlock(errors: List<Throwable>, reloadFormatNameOnSuccess: Boolean) {
    if (isActiveFragment) {
        setProgressVisibility(View.GONE)
        if (errors.isNotEmpty()) {
            showError()
        } else {
            // Outside the editor the loaded data is applied; inside it only the steps below run.
            if (!inEditor)
                updateAfterLoad()
        }

        initDragAndDrop()

        // A last item with id 0 counts as the trailing empty page, so a repeated refresh does not
        // add another.
        if (shouldShowPageOrder() && items.lastOrNull()?.id != 0L) // Append an empty page item at the end
            add(items.size, Page())

        if (reloadFormatNameOnSuccess && errors.isEmpty())
            pageFormatText.text = items.getOrNull(currentPosition)?.formatLabel(project, true)
    }
}

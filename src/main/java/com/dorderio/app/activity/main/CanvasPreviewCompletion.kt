/*
 * Completion handler for a canvas preview job: any thrown error clears the pending page change,
 * and the follow-up action runs on the activity's lifecycle scope unless the job was cancelled.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.core.util.launchOnScope
import java.util.concurrent.CancellationException

private class CanvasPreviewCompletion(
    private val activity: DesignEditorActivity,
    private val andDo: Function0<Unit>
) : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        if (it != null) activity.pendingPageChange = null

        // A null throwable means normal completion, so andDo runs; only cancellation skips it.
        if (it !is CancellationException)
            activity.lifecycleScope.launchOnScope { andDo() }
    }
}

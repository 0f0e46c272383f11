package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.AccountState

class CopyrightReportClickListener(private val activity: DesignEditorActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AccountState.report(activity, true, null, false, false, false, true, { parameters ->
            parameters.put("project_id", DesignEditorActivity.getProjectId( activity ))
            val project = DesignEditorActivity.getProject(activity)
            // This value is used as a one-based page index below. For 3, the design id comes from
            // pages[2]. For 0, getOrNull(-1) gives null, so design_id becomes 0.
            val page = DesignEditorActivity.getPageCount(activity)
            // Falls back to the page number when the page has no design id
            val designId = project?.pages?.getOrNull(page - 1)?.designId ?: page
            parameters.put("design_id", designId)
            parameters.put("reason", "copyright")
        })
    }
}

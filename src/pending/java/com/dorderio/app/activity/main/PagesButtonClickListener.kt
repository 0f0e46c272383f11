package com.dorderio.app.activity.main

import android.view.View

internal class PagesButtonClickListener(private val activity: EdgelessEditorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.performSave(EdgelessEditorActivity.ActionOnSave.PAGES)
    }
}

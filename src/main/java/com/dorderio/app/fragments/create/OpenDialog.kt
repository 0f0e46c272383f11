package com.dorderio.app.fragments.create

import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ToolbarActivity

/** Shows a new fragment of the dialog [dialog] over the activity. */
fun ToolbarActivity.openDialog(dialog: DialogScreen) = showDialog(dialog.create())

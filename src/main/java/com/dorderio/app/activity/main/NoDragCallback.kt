package com.dorderio.app.activity.main

import android.support.design.widget.AppBarLayout

/**
 * A drag callback that disables dragging of the [AppBarLayout].
 */
class NoDragCallback : AppBarLayout.Behavior.DragCallback() {

    /** Prevent dragging */
    override fun canDrag(appBarLayout: AppBarLayout): Boolean = false

}

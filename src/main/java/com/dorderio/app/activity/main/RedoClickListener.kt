/*
 * Lets a view click trigger the same redo as the RedoAction callback.
 */
package com.dorderio.app.activity.main

import android.view.View

class RedoClickListener(val action: RedoAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        action.redo()
    }
}

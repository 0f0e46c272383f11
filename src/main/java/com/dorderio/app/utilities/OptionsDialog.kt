package com.dorderio.app.utilities

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorderio.core.base.dp

/**
 * A dialog, shown as soon as it is made, with a title, a message and three buttons: two options
 * ([ok0Button], [ok1Button]) and a dismissing one ([button2]), whose texts and listeners the
 * caller sets.
 */
class OptionsDialog(context: Context) {
    private val dialog = Dialog(context)
    private val titleView = TextView(context).apply { textSize = 20f }
    private val messageView = TextView(context)

    val ok0Button = Button(context)
    val ok1Button = Button(context)
    val button2 = Button(context).apply { setText(android.R.string.cancel) }

    init {
        val padding = dp(24)
        dialog.setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding / 2)
            listOf(titleView, messageView, ok0Button, ok1Button, button2).forEach {
                addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        })
        dialog.show()
    }

    fun setTitle(title: CharSequence): OptionsDialog {
        titleView.text = title
        return this
    }

    /** Sets the message; an empty one hides it. */
    fun setMessage(message: CharSequence): OptionsDialog {
        messageView.text = message
        messageView.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        return this
    }

    fun dismiss() = dialog.dismiss()
}

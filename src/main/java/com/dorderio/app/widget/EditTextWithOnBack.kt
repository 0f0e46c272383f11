package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/** A text field that tells its listener when the back key is pressed while the keyboard is up. */
open class EditTextWithOnBack : AppCompatEditText {
    /** Hears the back key pressed while this field has the keyboard, with the field's text. */
    interface EditTextImeBackListener {
        fun onImeBack(ctrl: EditTextWithOnBack, text: String)
    }

    private var onImeBack: EditTextImeBackListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnEditTextImeBackListener(listener: EditTextImeBackListener?) {
        onImeBack = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)
            onImeBack?.onImeBack(this, text?.toString().orEmpty())
        return super.onKeyPreIme(keyCode, event)
    }
}

package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** A video view that keeps the size its layout gives it instead of the video's. */
open class FixedVideoView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    VideoView(context, attrs, defStyleAttr, defStyleRes) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
    }
}

package com.dorderio.app.model

/**
 * A width and a height, in whatever unit the caller measures (pixels, points, the format's unit).
 * Gson writes and reads it as {"width": .., "height": ..}.
 */
data class Size(var width: Float, var height: Float) {
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())

    constructor(width: Double, height: Double) : this(width.toFloat(), height.toFloat())
}

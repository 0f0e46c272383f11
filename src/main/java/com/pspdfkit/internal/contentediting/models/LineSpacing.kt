/*
 * Holds a bottom and a top float, serializable through kotlinx.serialization.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The constructor takes bottom first, then top.
 */
@Serializable
class LineSpacing(val bottom: Float, val top: Float)

package com.dorderio.app.utilities

import com.dorderio.app.model.sized

/** This picture's address at [size], a path part such as "/877/" in place of its size part. */
fun String.replaceSegment(size: String): String = sized(this, size)

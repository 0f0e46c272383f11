/*
 * A singleton completion callback that accepts any result and does nothing with it.
 */
package com.solrelix.inkive.utilities

internal object GenerateJpegOnTheFlyCallback : ((Any?) -> Unit) {
    override fun invoke(result: Any?) { }
}

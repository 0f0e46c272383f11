/*
 * Defines a contract for checking whether an image is available and for building a CaptureResult
 * from a Uri supplied by a lambda.
 */
package com.pspdfkit.internal.utilities

import android.net.Uri

internal interface ImageFileSourceProvider {

    fun isImageAvailable(): Boolean

    fun createImageSource(imageFileCreator: () -> Uri): CaptureResult
}

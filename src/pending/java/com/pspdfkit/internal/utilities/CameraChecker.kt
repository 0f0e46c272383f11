package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Checks if a system has a camera to take pictures.
 *
 * @param context [Context] used to query the package manager.
 */
internal class CameraChecker(private val context: Context) : ImageFileSourceProvider {

    override fun isImageAvailable(): Boolean {
        // FEATURE_CAMERA_ANY counts front, back and external cameras.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    override fun createImageSource(imageFileCreator: () -> Uri?): CaptureResult =
        when {
            // imageFileCreator is not called when no camera exists.
            !isImageAvailable() -> CaptureResult.Unavailable
            else ->
                imageFileCreator()?.let { fileUri ->
                    CaptureResult.Captured(67, fileUri)
                } ?: CaptureResult.Cancelled
        }
}

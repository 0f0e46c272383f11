/*
 * Shares an image URI through a send intent, only while the activity is usable, granting the
 * receiver read access.
 */
package com.dorderio.dynamic

import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.IntentFactory

internal fun VideoEditorActivity.sendStillImage(uri: Uri, jpg: Boolean) {
    if (isUsable()) {
        startActivity(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).apply {
            // The MIME type should match the format jpg chose when compressing.
            type = if (jpg) "image/jpeg" else "image/png"
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            IntentFactory.prepare(this)
        })
    }
}

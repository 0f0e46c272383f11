/*
 * A function object that calls the editor uploader's upload each time it is invoked.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.EditorUploader

internal class UploadPhotoAction (val editorUploader: EditorUploader): () -> Unit {
    override fun invoke() {
        editorUploader.upload()
    }
}

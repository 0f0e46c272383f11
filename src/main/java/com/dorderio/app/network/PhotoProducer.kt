package com.dorderio.app.network

/**
 * Hands the [uploader]'s photos that still need uploading, one at a time, to its queue, where the
 * consumers take them; ends when none is left or the pool is shut down.
 */
class PhotoProducer(private val uploader: EditorUploader) : Runnable {
    override fun run() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                val photo = uploader.getNextPhotoToUpload() ?: return
                uploader.photoQueue.put(photo)
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}

package com.dorderio.app.network

/** Uploads each photo that the [uploader]'s queue hands it, as worker [thread], until the pool is shut down. */
class PhotoConsumer(private val uploader: EditorUploader, private val thread: Int) : Runnable {
    override fun run() {
        try {
            while (!Thread.currentThread().isInterrupted)
                uploader.uploadPhoto(thread, uploader.photoQueue.take())
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}

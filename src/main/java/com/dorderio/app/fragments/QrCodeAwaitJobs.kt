package com.dorderio.app.fragments

suspend fun QrCode.awaitJobsThenCloseLoader() {
    // Wait for every pending job before closing the loader
    for ((_, job) in jobs)
        // join does not rethrow a failed job's error, so the loader still closes.
        job.join()

    loader.close()
}

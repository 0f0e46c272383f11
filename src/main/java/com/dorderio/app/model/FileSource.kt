package com.dorderio.app.model

/**
 * Where a file to work on is picked from: the user's PDFs in the app.
 */
enum class FileSource {
    MY_PDFS
}

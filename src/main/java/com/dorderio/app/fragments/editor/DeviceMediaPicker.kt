/*
 * Lists one MediaStore collection's files to pick from, newest first. onCreateView checks or
 * requests the read permission, and a grant on REQUEST_READ_MEDIA calls refreshFromNetwork.
 * fetchItems queries each row's id and display name and builds a content URI from the id. A pick
 * becomes a local-URL Media whose url and fileUrl are both that URI. Subclasses supply the
 * collection and the permission for their kind of media.
 */
package com.dorderio.app.fragments.editor

import android.Manifest
import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.dorderio.app.fragments.MediaPickerScreen
import com.dorderio.app.model.Media
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.checkOrRequestPermissions

/** A file on the device: its content [uri] and its [name]. */
data class DeviceFile(val uri: Uri, val name: String?)

/** The device's media files of one store [collection], newest first, to pick from, once the permission to read them is given. */
abstract class DeviceMediaPicker(private val collection: Uri, private val mediaPermission: String) : MediaPickerScreen<DeviceFile>() {

    /**
     * From API 33 the collection's own media permission is asked for; below that, the single
     * storage permission covers every kind.
     */
    private val readPermission: String
        get() = if (Build.VERSION.SDK_INT >= 33) mediaPermission else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onCreateView(savedInstanceState: Bundle?) {
        checkOrRequestPermissions(REQUEST_READ_MEDIA, readPermission)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_MEDIA && !grantResults.anyDenied()) refreshFromNetwork()
    }

    override fun fetchItems(offset: Int): List<DeviceFile>? {
        // All files come with the first page, so later offsets get nothing; without a context the
        // load returns null.
        if (offset != 0) return emptyList()
        val resolver = context?.contentResolver ?: return null
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        return resolver.query(collection, projection, null, null, "${MediaStore.MediaColumns.DATE_ADDED} DESC")?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) DeviceFile(ContentUris.withAppendedId(collection, cursor.getLong(0)), cursor.getString(1)) else null }.toList()
        }.orEmpty()
    }

    override fun toMedia(item: DeviceFile) = Media(Media.typeLocalUrl).also {
        it.url = item.uri.toString()
        it.fileUrl = item.uri.toString()
        it.assetName = item.name
    }

    override fun thumbOf(item: DeviceFile): String? = item.uri.toString()

    companion object {
        const val REQUEST_READ_MEDIA = 9301
    }
}

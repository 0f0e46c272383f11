package com.dorderio.app.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.startActivityForResult
import com.dorderio.app.utilities.fontFileIntent
import com.dorderio.app.utilities.uploadPickedFile
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.editedKey
import com.solrelix.dorderio.R

/**
 * Where a font comes from, for a user without the brand kit's font list: the stock (Google) fonts,
 * picked in [DialogScreen.GOOGLE_FONT_PICKER] with this dialog's arguments, or a font file of his
 * own, uploaded with [uploadPickedFile] (its upload events carry the [editedKey] as "text").
 */
class FontSources : DialogScreenFragment() {

    override fun createDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.font_sources)
        .setItems(arrayOf(getString(R.string.google_fonts), getString(R.string.upload_a_font_file))) { _, which ->
            val host = activity ?: return@setItems
            if (which == 0) {
                val picker = DialogScreen.GOOGLE_FONT_PICKER.create().also { it.arguments = Bundle(arguments ?: Bundle()) }
                (host as? ToolbarActivity)?.showDialog(picker)
            } else {
                val extras = Bundle().apply { putString("text", editedKey) }
                (host as? ComponentActivity)?.startActivityForResult(fontFileIntent()) { result ->
                    if (result.resultCode == Activity.RESULT_OK) host.uploadPickedFile(result.data, extras)
                }
            }
        }
        .create()
}

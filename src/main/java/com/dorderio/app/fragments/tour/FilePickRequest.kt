package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Event

/**
 * A fragment without a view that opens the system's file picker for files of the "mimeType"
 * argument and answers with "cmdFileSelected" (the picked file's Uri, for the "requestId"
 * argument), then removes itself.
 */
class FilePickRequest : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .setType(requireArguments().getString("mimeType") ?: "*/*")
                    .addCategory(Intent.CATEGORY_OPENABLE),
                REQUEST_CODE
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        val uri = data?.data
        if (resultCode == Activity.RESULT_OK && uri != null)
            Event("cmdFileSelected", id = requireArguments().getInt("requestId"), data = uri).send(0L)
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 5003
    }
}

package com.dorderio.app.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.utilities.contactSupport

/**
 * Sends the design that a PDF import made ("argProjectId"), whose import went wrong, to support:
 * opens the e-mail to support with the design's id, then closes.
 */
class SendPdfActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val projectId = intent.getStringExtra("argProjectId")
        contactSupport { details -> details.put("reason", "pdf_import").put("project_id", projectId) }
        finish()
    }
}

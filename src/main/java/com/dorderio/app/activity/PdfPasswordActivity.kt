/*
 * The dialog repeats until it ends: ask shows it, and unlock tries the password off the main
 * thread. A rejected password brings a toast and the dialog again in its retry wording. The screen
 * closes on cancel, on success, or at once when no path was passed.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Asks for the password of the protected PDF at "item" ("index" is the [FileAction] that sent the
 * user here: a first try or a retry after a wrong password), takes the protection off the app's
 * copy of the file with it, and tells the app with "cmdPdfUnlocked".
 */
class PdfPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a path there is nothing to unlock, so the screen closes before any dialog
        // appears.
        val path = intent.getStringExtra("item") ?: return finish()
        // An index outside FileAction's values gives null, which counts as a first try.
        val retry = FileAction.values().getOrNull(intent.getIntExtra("index", -1)) == FileAction.REENTER_PASSWORD
        ask(path, retry)
    }

    private fun ask(path: String, retry: Boolean) {
        val field = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        AlertDialog.Builder(this)
            .setTitle(if (retry) R.string.wrong_password_try_again else R.string.enter_password)
            .setView(field)
            .setPositiveButton(android.R.string.ok) { _, _ -> unlock(path, field.text.toString()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    private fun unlock(path: String, password: String) {
        lifecycleScope.launch {
            // Loading, decrypting and saving run on the IO dispatcher, and the result is handled
            // back in the coroutine's own context.
            val unlocked = withContext(ioDispatcher) {
                try {
                    PDDocument.load(File(path), password).use { document ->
                        document.isAllSecurityToBeRemoved = true
                        // The decrypted copy is saved beside the file and then renamed over it, so
                        // the file is replaced only after a full save. The block's value is the
                        // rename's result.
                        val temp = File("$path.unlocked")
                        document.save(temp)
                        temp.renameTo(File(path))
                    }
                } catch (e: InvalidPasswordException) {
                    false
                }
            }
            // False comes from a wrong password or from a failed rename, and both ask the user
            // again.
            if (unlocked) {
                Event("cmdPdfUnlocked", item = path).send(0L)
                finish()
            } else {
                toast(R.string.wrong_password_try_again)
                ask(path, true)
            }
        }
    }
}

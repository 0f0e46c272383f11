/*
 * Dialog callback that copies a message to the clipboard, shows it in a dialog, then opens the web
 * translator with an automatic source language and the app language as target.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import com.solrelix.dorderio.R
import com.dorderio.core.util.copyToClipboard
import com.dorderio.core.util.openUrl
import com.dorderio.core.util.showDialog
import java.net.URLEncoder

internal class TranslateAction(private val payment: Payment, private val message: String) : (DialogInterface) -> Unit {
    override operator fun invoke(p1: DialogInterface) {
        // The message is put on the clipboard before the browser opens.
        payment.activity?.copyToClipboard(message)
        payment.activity?.showDialog(R.string.text_copied_to_clipboard, R.string.error, message)
        // URLEncoder turns spaces into + and escapes reserved characters, so a message holding &
        // or = stays one query value.
        payment.activity?.openUrl("https://translate.google.com/?sl=auto&tl=${appLocale.language}&text=${URLEncoder.encode(message, "utf-8")}&op=translate")
    }
}

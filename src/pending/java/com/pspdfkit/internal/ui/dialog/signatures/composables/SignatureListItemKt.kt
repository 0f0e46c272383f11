/*
 * Renders one saved signature as a list row in Compose, with a View-based signature preview
 * embedded in it. The row handles click and long-click, and paints a theme-derived background
 * while selected and a transparent one otherwise. The selection color is read from the theme
 * through a Context extension, and the preview view is created once per row, with the signature
 * set at creation.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SignatureView
import com.pspdfkit.internal.utilities.ThemeColorUtils
import com.pspdfkit.signatures.Signature

@Composable
fun signatureListItem(
    signature: Signature,
    onSignatureClick: () -> Unit,
    onSignatureLongClick: () -> Unit,
    selected: Boolean,
    modifier: Modifier
) {
    val context = LocalContext.current
    // The theme attribute is looked up with a translucent color resource passed as the fallback.
    val selectedBackgroundColor = Color(context.selectedBackgroundColor)

    val rootModifier = modifier
        .combinedClickable(
            onLongClick = onSignatureLongClick,
            onClick = onSignatureClick
        )
        .background(if (!selected) Color.Transparent else selectedBackgroundColor)

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = rootModifier
    ) {
        // The view fills the row's width through weight, and its height as well; because only
        // factory is given, a later change of signature does not update a view that already
        // exists.
        AndroidView(factory = { context ->
            context.createSignatureView(signature)
        }, modifier = Modifier
            .weight(1f)
            .fillMaxHeight())
    }
}

private val Context.selectedBackgroundColor
    get() = ThemeColorUtils.getColor(
        this,
        R.attr.pspdf__signatureListSelectedItemBackground,
        R.color.pspdf__color_translucent
    )

private fun Context.createSignatureView(signature: Signature) = SignatureView(this).apply {
    id = R.id.pspdf__signature_view
    setSignature(signature)
}

/*
 * Shows a View-based save-signature chip inside Compose, animating it in and out with the visible
 * flag. The AndroidView factory builds the chip once, using the initial selected value. Each later
 * click flips the chip's own selection and passes the new value to the callback, so the caller
 * learns the state rather than driving it.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
fun saveSignature(
    visible: Boolean,
    selected: Boolean,
    onSignatureSaveStateChange: (selected: Boolean) -> Unit,
    modifier: Modifier
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // Because only factory is given, later changes to selected are not pushed into a chip
            // that already exists.
            AndroidView(
                factory = { context ->
                    context.createChip(selected, onSignatureSaveStateChange)
                }
            )
        }
    }
}

private fun Context.createChip(
    isSelected: Boolean,
    onSignatureSaveStateChange: (selected: Boolean) -> Unit
) = SaveSignatureChip(this).apply {
    setText(getString(R.string.pspdf__electronic_signature_save_signature))
    this.isSelected = isSelected
    setOnClickListener {
        onChipClick(this, onSignatureSaveStateChange)
    }
}

// Toggles the chip and reports the new selection state.
private fun onChipClick(
    chip: SaveSignatureChip,
    onSignatureSaveStateChange: (selected: Boolean) -> Unit
) {
    chip.isSelected = !chip.isSelected
    onSignatureSaveStateChange(chip.isSelected)
}

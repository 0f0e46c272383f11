/*
 * Builds the Compose screen for choosing an image as an electronic signature. A caller-owned
 * canvas view, hosted through AndroidView, fills the free height, followed by an optional divider
 * and a bottom row holding a save-signature chip and an accept button. The function keeps no state
 * of its own: it reads the flags and passes the listeners and callbacks through. The private
 * extension prepares the canvas view when the AndroidView factory runs.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.ImagePicker2.ImagePickerListener
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureContract
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView

/**
 * isVisible affects only the accept button, while isSaveEnabled and isSaveVisible are passed to
 * SaveSignature.
 */
@Composable
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: ElectronicSignatureContract.CanvasListener,
    imagePickerListener: ImagePickerListener,
    onAcceptSignatureClicked: () -> Unit,
    isVisible: Boolean,
    isSaveEnabled: Boolean,
    isSaveVisible: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    showAsFullscreen: Boolean,
    isCompact: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // When the layout is compact or fullscreen, a divider is drawn and the bottom controls are
    // centered vertically. Otherwise there is no divider and the controls sit at the bottom. For
    // example, isCompact false with showAsFullscreen true still gives a divider, a centered chip
    // and the button at CenterEnd.
    val showDivider = isCompact || showAsFullscreen
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Compose runs the factory only when it first creates the view, so the background and
        // listeners are set once. weight(1f) gives the canvas whatever height the bottom row
        // leaves.
        AndroidView(
            factory = {
                imageElectronicSignatureCanvasView.configureCanvasView(context, canvasListener, imagePickerListener, it)
            },
            modifier = Modifier
                .fillMaxSize()
                .weight(weight = 1f)
        )
        if (showDivider) {
            Divider(
                color = Color(0xFFA9A9AB),
                thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
            )
        }
        // The Box stacks both controls in one row, and their alignments keep them on opposite
        // sides.
        Box(modifier = Modifier.fillMaxWidth()) {
            SaveSignature(
                isSaveEnabled = isSaveEnabled,
                isSaveVisible = isSaveVisible,
                onSaveSignatureChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                    .align(if (showDivider) Alignment.Center else Alignment.BottomStart)
            )
            // Changes to isVisible animate only the accept button in or out, and the save chip
            // stays in place.
            AnimatedVisibility(
                visible = isVisible,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__signatures_fab_margin))
                    .align(if (showDivider) Alignment.CenterEnd else Alignment.BottomEnd)
            ) {
                SignaturesFab(
                    icon = R.drawable.pspdf__ic_done,
                    onClick = onAcceptSignatureClicked,
                    backgroundTint = colorResource(id = R.color.pspdf__color_black),
                    contentColor = colorResource(id = R.color.pspdf__color_teal),
                    elevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation)
                )
            }
        }
    }
}

/**
 * Sets a white background, registers both listeners, and returns the same instance so it can serve
 * directly as the factory result. Colors are resolved with the context passed in first, which is
 * the composition's LocalContext.
 */
private fun ImageElectronicSignatureCanvasView.configureCanvasView(
    context: Context,
    canvasListener: ElectronicSignatureContract.CanvasListener,
    imagePickerListener: ImagePickerListener,
    view: Context
): ImageElectronicSignatureCanvasView {
    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
    setListener(canvasListener)
    setOnImagePickedListener(imagePickerListener)
    return this
}

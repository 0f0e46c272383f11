/*
 * Builds the screen for drawing an electronic signature in Compose. It places a white drawing
 * canvas, a color picker, a save-signature chip and an accept button. When the device is in
 * landscape or is a tablet, it uses a column: the canvas sits on top, then a divider, then a
 * horizontal picker. Otherwise the canvas fills the screen and a vertical picker is overlaid along
 * its bottom edge. One saveable int state holds the chosen ink color. The picker handlers write to
 * it, and the canvas and picker factories read from it, so both start from the same color.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package com.pspdfkit.internal.ui.dialog.signatures.composables

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureContract
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureControllerView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The caller owns the canvas view and passes it in. This function only configures and hosts it.
 * The visibility and enabled flags are passed straight to the chip and the accept button. Chip
 * toggles go back through onSignatureSaveStateChange, and button taps go through
 * onAcceptSignatureClick.
 */
@Composable
internal fun DrawElectronicSignatureScreen(
    drawElectronicSignatureCanvasView: ElectronicSignatureCanvasView,
    isSaveChipVisible: Boolean,
    isSaveEnabled: Boolean,
    isAcceptFabVisible: Boolean,
    isLandscape: Boolean,
    isTablet: Boolean,
    canvasListener: ElectronicSignatureContract.CanvasListener,
    signatureOptions: ElectronicSignatureOptions,
    onSignatureSaveStateChange: (saveSignature: Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Initialize default ink color.
    val context = LocalContext.current
    // For example, isLandscape=false and isTablet=true still pick the column layout with the
    // horizontal picker. Only portrait on a non-tablet takes the overlay branch.
    val useColumnLayout = isLandscape || isTablet
    // rememberSaveable keeps the chosen ink color when the screen is recreated, for example after
    // rotation. It does not reset to the first option.
    val state = rememberSaveable { createSignatureColorState(signatureOptions, context) }

    Box(
        modifier = modifier
            .background(colorResource(id = R.color.pspdf__electronic_signature_bg_color)),
    ) {
        if (useColumnLayout) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The factory runs when the view is first composed, not on every recomposition. It
                // sets the listener, the current ink color and a white background. weight(1f)
                // gives the canvas whatever height is left after the divider and the picker row.
                AndroidView(
                    factory = { configureCanvasView(drawElectronicSignatureCanvasView, canvasListener, state, it) },
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f),
                )
                // Render a divider between canvas view and color picker.
                Divider(
                    color = Color(0xFFA9A9AB),
                    thickness = dimensionResource(R.dimen.pspdf__signatures_divider_height),
                )
                // Render horizontal orientation color picker view with save signature chip.
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The picker is anchored bottom-start and the save chip bottom-center inside
                    // the same full-width Box. Both share the strip below the divider.
                    AndroidView(
                        factory = { createHorizontalSignatureView(signatureOptions, drawElectronicSignatureCanvasView, state, it) },
                        modifier = Modifier.align(Alignment.BottomStart),
                    )
                    saveSignature(
                        isSaveEnabled = isSaveEnabled,
                        isSaveChipVisible = isSaveChipVisible,
                        onSignatureSaveStateChange = onSignatureSaveStateChange,
                        modifier = Modifier
                            .padding(bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin))
                            .align(Alignment.BottomCenter),
                    )
                }
            }
        } else {
            // Here the canvas takes the whole Box. The picker row below is drawn on top of the
            // canvas's bottom edge, not beside it.
            AndroidView(
                factory = {
                    configureCanvasViewOnCreate(drawElectronicSignatureCanvasView, canvasListener, context, state, it)
                },
                modifier = Modifier.fillMaxSize(),
            )
            // Render color picker view along with the save signature chip.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom,
            ) {
                // The vertical picker comes first in the row. The save chip follows it, offset by
                // its own start padding.
                AndroidView(
                    factory = { createVerticalSignatureView(signatureOptions, drawElectronicSignatureCanvasView, state, it) },
                )
                saveSignature(
                    isSaveEnabled = isSaveEnabled,
                    isSaveChipVisible = isSaveChipVisible,
                    onSignatureSaveStateChange = onSignatureSaveStateChange,
                    modifier = Modifier.padding(
                        start = dimensionResource(id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding),
                        bottom = dimensionResource(id = R.dimen.pspdf__signatures_save_chip_bottom_margin),
                    ),
                )
            }
        }
        // Draw accept signature FAB.
        AnimatedVisibility(
            visible = isAcceptFabVisible,
            modifier = Modifier.align(Alignment.BottomEnd),
        ) {
            // The button sits at the bottom-end corner in both layouts. AnimatedVisibility
            // animates it in and out as isAcceptFabVisible changes.
            SignaturesFab(
                modifier = Modifier.padding(
                    end = dimensionResource(R.dimen.pspdf__signatures_fab_margin),
                    bottom = dimensionResource(R.dimen.pspdf__signatures_fab_margin),
                ),
                icon = R.drawable.pspdf__ic_done,
                backgroundColor = colorResource(R.color.pspdf__color_black),
                contentColor = colorResource(R.color.pspdf__color_teal),
                elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                onClick = onAcceptSignatureClick,
            )
        }
    }
}

/**
 * Creates a new picker for the portrait overlay layout. The initial selection comes from the
 * shared state, so a recreated screen highlights the color picked earlier rather than the first
 * option.
 */
private fun createVerticalSignatureView(
    options: ElectronicSignatureOptions,
    canvasView: ElectronicSignatureCanvasView,
    state: MutableIntState,
    context: Context,
) = ElectronicSignatureControllerView(context).apply {
    setListener { inkColor ->
        onVerticalInkColorChanged(canvasView, state, inkColor)
    }
    // Make sure the default color shown in the picker is selected.
    setColorOptions(options.signatureColorOptions)
    setOrientation(ElectronicSignatureControllerView.Orientation.VERTICAL)
    setCurrentlySelectedColor(getSelectedColor(state))
}

/**
 * The state is written first, so any picker or canvas created later reads the same color. The
 * canvas update then makes new strokes use it at once.
 */
private fun onVerticalInkColorChanged(
    canvasView: ElectronicSignatureCanvasView,
    state: MutableIntState,
    inkColor: Int,
) {
    setSelectedColor(state, inkColor)
    // Change live drawing color as soon as any change happens in color picker.
    canvasView.setInkColor(inkColor)
}

/**
 * The starting color is signatureColorOptions.option1 resolved with the given context. This value
 * is used only when there is no saved state to restore.
 */
private fun createSignatureColorState(
    options: ElectronicSignatureOptions,
    context: Context,
) = mutableIntStateOf(options.signatureColorOptions.option1(context))

/**
 * Used in the column layout. It wires the canvas to the caller's listener and sets the ink color
 * from the shared state. If the ink color is not set here, the canvas would not match the color
 * the picker shows after recreation.
 */
private fun configureCanvasView(
    canvasView: ElectronicSignatureCanvasView,
    canvasListener: ElectronicSignatureContract.CanvasListener,
    state: MutableIntState,
    context: Context,
) = canvasView.apply {
    setListener(canvasListener)
    // Initialize with default ink color.
    setInkColor(getSelectedColor(state))
    // The drawing area is always white. This holds whatever the surrounding screen background
    // color is.
    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
}

/**
 * Matches the vertical picker except for orientation. It is used below the divider in the column
 * layout.
 */
private fun createHorizontalSignatureView(
    options: ElectronicSignatureOptions,
    canvasView: ElectronicSignatureCanvasView,
    state: MutableIntState,
    context: Context,
) = ElectronicSignatureControllerView(context).apply {
    setListener { inkColor ->
        onHorizontalInkColorChanged(canvasView, state, inkColor)
    }
    // Make sure the default color shown in the picker is selected.
    setColorOptions(options.signatureColorOptions)
    setOrientation(ElectronicSignatureControllerView.Orientation.HORIZONTAL)
    setCurrentlySelectedColor(getSelectedColor(state))
}

/**
 * Keeps the same order as the vertical handler: store the color in the shared state, then apply it
 * to the canvas.
 */
private fun onHorizontalInkColorChanged(canvasView: ElectronicSignatureCanvasView, state: MutableIntState, inkColor: Int) {
    setSelectedColor(state, inkColor)
    // Change live drawing color as soon as any change happens in color picker.
    canvasView.setInkColor(inkColor)
}

/**
 * Does the same setup as configureCanvasView for the overlay layout. It takes the background color
 * from the composition's context argument.
 */
private fun configureCanvasViewOnCreate(
    canvasView: ElectronicSignatureCanvasView,
    canvasListener: ElectronicSignatureContract.CanvasListener,
    context: Context,
    state: MutableIntState,
    it: Context,
) = canvasView.apply {
    setListener(canvasListener)
    setInkColor(getSelectedColor(state))
    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
}

/**
 * Reads the ink color shared by the pickers and the canvas factories.
 */
private fun getSelectedColor(state: MutableIntState) = state.intValue

/**
 * Every picker change passes through here. That keeps the saved color equal to the last color
 * chosen.
 */
private fun setSelectedColor(state: MutableIntState, inkColor: Int) {
    state.intValue = inkColor
}

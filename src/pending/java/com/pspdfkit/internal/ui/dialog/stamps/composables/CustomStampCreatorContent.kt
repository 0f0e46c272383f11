/*
 * Lays out the screen for making a custom stamp: a rendered preview of the selected stamp, a
 * single-line text field, a scrolling list with a preview item and a color picker, and an accept
 * button anchored at the bottom end. All screen state lives in the Compose state holders passed to
 * the constructor, and the same holders are handed on to the child composables. Typing goes
 * through onTextChanged, which caps the text, rebuilds the stamp item from the text, color index
 * and preview text, and stores it as the selected stamp. The preview image and the accept button
 * both read that selected stamp.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Density
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampAnnotationDrawable
import modifiers.applyTag

/**
 * Here we will create the screen for creating a custom stamp.
 */
internal class CustomStampCreatorContent(
    private val dimens: StampDimens,
    private val context: Context,
    private val density: Density,
    private val colorIndex: MutableIntState,
    private val selectedStamp: MutableState<StampPickerItem?>,
    private val inputText: MutableState<String>,
    private val previewText: MutableState<String>,
    private val item: StampPickerItem?,
    private val isEditing: MutableState<Boolean>,
    private val colors: StampColors,
    private val isSubmitEnabled: MutableState<Boolean>,
    private val counter: MutableIntState,
    private val onAccept: (StampPickerItem) -> Unit
) {

    /**
     *  Here we will create the main content for the custom stamp creator
     *
     *  The Box will take the full size, allowing all the content to stack over each other.
     *  The Column's Arrangement is set to top in order to organize the stamp preview, with the
     *  text field and divider on top of the list preview.
     *
     *  This allows us to create a FAB that is always at the end, on the Box, inside the Box(this is important)
     *  of the parent. This FAB is controlled by the inputText state, so that when it has text
     *  the FAB will be visible, allowing the user to pass the selected stamp to the accept callback.
     *
     *  FAB has [Alignment] set to [Alignment.BottomEnd], and a custom padding.
     */
    @Composable
    fun Content(values: PaddingValues) {
        // The padding from the caller is applied here, so the accept button's own padding is
        // measured inside it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(values),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The preview drawable is rebuilt on each composition from the current preview
                // text and selected stamp, so a new item stored by onTextChanged or by the list
                // items shows up here.
                val model: StampAnnotationDrawable? =
                    context.createSubtitledStampDrawable(
                        text = previewText.getPreviewText(),
                        stampPickerItem = selectedStamp.getSelectedStamp(),
                    )
                // Either the drawable or its bitmap may be missing, and both cases leave bitmap
                // null.
                val bitmap = model?.toBitmap()?.asImageBitmap()
                // Without a bitmap the preview image, text field and divider are all left out, but
                // the list below is still shown.
                if (bitmap != null) {
                    // The content description comes from the item passed to the constructor, not
                    // from the currently selected stamp.
                    Image(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally).padding(dimens.verticalPadding),
                        bitmap = bitmap,
                        contentDescription = item?.title,
                    )
                    // Each edit goes through onTextChanged rather than straight into inputText, so
                    // the length cap and the rebuild of the selected stamp happen on every
                    // keystroke.
                    BasicTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = dimens.horizontalPadding,
                                end = dimens.horizontalPadding,
                                top = dimens.verticalPadding,
                            ),
                        value = inputText.getInputText(),
                        onValueChange = {
                            onTextChanged(
                                context,
                                item,
                                inputText,
                                colorIndex,
                                previewText,
                                selectedStamp,
                                it,
                            )
                        },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        textStyle = TextStyle(color = Color(colors.textColor)),
                        singleLine = true,
                        decorationBox =
                        CustomStampTextDecoration(
                            colors = colors,
                            inputText = inputText,
                        ),
                    )
                    // Uses the same start, end and top padding as the text field, so the line sits
                    // under the field's width.
                    Divider(
                        modifier = Modifier.padding(
                            start = dimens.horizontalPadding,
                            end = dimens.horizontalPadding,
                            top = dimens.verticalPadding,
                        ),
                    )
                }

                // The list fills the width and centers its items, and it sits below the preview
                // block in the column.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The list scope is passed in as the last argument so the helper can add its
                    // items to this list.
                    buildLazyColumn(
                        dimens,
                        density,
                        colorIndex,
                        selectedStamp,
                        context,
                        inputText,
                        previewText,
                        item,
                        counter,
                        colors,
                        isEditing,
                        isSubmitEnabled,
                        this,
                    )
                }
            }
            // Visibility depends only on whether the input is non-empty, not on isSubmitEnabled:
            // typing "A" shows the button and clearing the field hides it again.
            val shouldShowFab = inputText.getInputText().isNotEmpty()
            // Aligned to the Box's bottom end, so the button floats over the column instead of
            // taking a place in it.
            val fabModifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = dimens.fabPadding, bottom = dimens.fabPadding)
            applyTag(fabModifier, "fab_accept_custom_stamp")
            // The modifier goes on the animated wrapper, so the button keeps its spot while it
            // fades in and out.
            AnimatedVisibility(
                visible = shouldShowFab,
                modifier = fabModifier,
            ) {
                // The accept button gets the selected stamp holder, which onTextChanged updates on
                // every edit.
                CustomStampAcceptButton(colors, onAccept, selectedStamp)
            }
        }
    }

    /**
     * The parameters carry the same names as the class fields and shadow them, so the items use
     * exactly the values passed in.
     */
    private fun buildLazyColumn(
        dimens: StampDimens,
        density: Density,
        colorIndex: MutableIntState,
        selectedStamp: MutableState<StampPickerItem?>,
        context: Context,
        inputText: MutableState<String>,
        previewText: MutableState<String>,
        item: StampPickerItem?,
        counter: MutableIntState,
        colors: StampColors,
        isEditing: MutableState<Boolean>,
        isSubmitEnabled: MutableState<Boolean>,
        lazyListScope: LazyListScope,
    ) = with(lazyListScope) {
        // The preview item is added first, so it shows above the color picker.
        item {
            CustomStampPreviewItem(
                dimens,
                density,
                colorIndex,
                selectedStamp,
                context,
                inputText,
                previewText,
                item,
                counter,
            )
        }
        // The color picker is added second and receives the editing and submit-enabled holders as
        // well.
        item {
            CustomStampColorPicker(
                colors,
                isEditing,
                previewText,
                context,
                isSubmitEnabled,
                selectedStamp,
                colorIndex,
                inputText,
                item,
            )
        }
    }

    /**
     * Kept in a private companion, so onTextChanged receives every holder as a parameter instead
     * of reading the class fields.
     */
    private companion object {
        /**
         * Stores the text first, then builds the item from the stored value, so the item never
         * sees more than 40 characters: pasting 45 characters keeps only the first 40.
         */
        private fun onTextChanged(
            context: Context,
            item: StampPickerItem?,
            inputText: MutableState<String>,
            colorIndex: MutableIntState,
            previewText: MutableState<String>,
            selectedStamp: MutableState<StampPickerItem?>,
            newText: String,
        ) {
            // Input is limited to 40 characters.
            inputText.setInputText(newText.take(40))
            // The new item combines the current color index, the capped text, the preview text and
            // the original item.
            val newItem = context.createCustomStampItem(
                colorIndex.getColorIndex(),
                inputText.getInputText(),
                previewText.getPreviewText(),
                item,
            )
            // Writing the selected stamp is what refreshes the preview drawable built at the top
            // of Content.
            selectedStamp.setSelectedStamp(newItem)
        }
    }
}

/*
 * An EditText that mirrors one text block of a content editor and sends every keystroke to that
 * editor instead of editing its own text. Typed input goes through ContentInputFilter, which turns
 * it into an insert, delete or replace call on the editor, builds a native-change undo edit and
 * hands back a span-tagged builder. afterTextChanged records that pending edit, then rebuilds the
 * spannable text from the block's update info whenever the text metrics are dirty or the shown
 * text differs from the block. Undo snapshots are taken before key and context-menu actions. Batch
 * edits hold back both text handling and selection sync until the batch ends. The current
 * view-matrix scale drives the text metrics, the margins and whether the view counts as enabled.
 */
package com.pspdfkit.internal.views.contentediting

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.models.ContentEditingTextBlock
import com.pspdfkit.internal.contentediting.models.ContentEditingUpdateInfo
import com.pspdfkit.internal.contentediting.models.ContentStyleInfo
import com.pspdfkit.internal.contentediting.models.TextAlignment
import com.pspdfkit.internal.contentediting.models.TextBlockUpdate
import com.pspdfkit.internal.undo.annotations.AnnotationEditRecorder
import com.pspdfkit.internal.undo.contentediting.ContentEditingUndoData
import com.pspdfkit.internal.undo.contentediting.createUndoData
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.AnnotationContentView
import com.pspdfkit.undo.edit.Edit
import com.pspdfkit.undo.edit.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.undo.edit.contentediting.ContentEditingTextBlockAlignmentEdit
import com.pspdfkit.undo.edit.contentediting.ContentEditingTextBlockLineSpacingEdit
import com.pspdfkit.utils.PdfLog
import java.util.UUID
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * scale is the x scale from pdf to view space; applyViewMatrix replaces it and passes it on to
 * textMetrics.
 */
internal class ContentEditingEditText(
    context: Context,
    val editor: ContentEditor,
    val pageIndex: Int,
    val textBlock: ContentEditingTextBlock,
    val listener: ContentEditingListener,
    private val editRecorder: AnnotationEditRecorder?,
    private var scale: Float
) : AnnotationContentView(context), TextWatcher, ContentEditingCallbacks, OnReceiveContentListener {

    val textblockId: UUID = textBlock.id
    /**
     * Together with maxPadding this sets the enabled range for line padding in updateVisibility;
     * at a density of 2 the range is 24 to 64 px.
     */
    private val minPadding: Int = ViewUtils.dpToPx(context, 12)
    private val maxPadding: Int = ViewUtils.dpToPx(context, 32)

    /**
     * Invalidated in rebuildText, updated after each filtered input and rescaled in
     * applyViewMatrix; afterTextChanged rebuilds the text whenever it is dirty.
     */
    var textMetrics: TextMetrics = TextMetrics(textBlock, scale)
        private set

    private var boundingBoxRect: RectF = RectF()

    /**
     * Returns a copy, so callers cannot change the stored rect through this property.
     */
    override val boundingBox: RectF
        get() = RectF(boundingBoxRect)

    private val inputFilters: Array<InputFilter> = arrayOf(ContentInputFilter())

    /**
     * True between onBeginBatchEdit and onEndBatchEdit; while it is set, afterTextChanged and
     * syncSelection return early.
     */
    private var batchEditing: Boolean = false

    /**
     * Set by ContentInputFilter after each editor change and handed to the recorder in
     * afterTextChanged.
     */
    private var pendingNativeEdit: ContentEditingNativeChangeEdit? = null
    /**
     * The block snapshot taken before a key or context-menu action, so that the undo edit's
     * before-state comes ahead of everything the action does; the filter clears it after use.
     */
    private var pendingUndoState: ContentEditingUndoData? = null

    /**
     * The style last reported by syncSelection, used to tell the listener whether the style
     * changed.
     */
    private var activeStyle: ContentStyleInfo? = null

    init {
        // Image content of these types reaches onReceiveContent, which logs any URI items and does
        // not insert them.
        ViewCompat.setOnReceiveContentListener(
            this,
            arrayOf("image/*", "image/png", "image/gif", "image/jpeg"),
            this
        )
        // The initial text is built before the filters are assigned, so this first setText does
        // not pass through ContentInputFilter.
        rebuildText()
        filters = inputFilters
    }

    /**
     * The font size list is read from resources on first access only.
     */
    private val fontSizes = lazy {
        context.resources.getIntArray(
            R.array.pspdf__content_editing_standard_font_sizes
        ).toList()
    }

    override val availableFontSizes: List<Int> get() = fontSizes.value

    override fun afterTextChanged(text: Editable) {
        PdfLog.d(TAG, "AfterTextChanged called with $text")
        // Ignore while a batch edit is in progress
        if (batchEditing) return

        // Records the edit the filter built for this change, if one is pending, before any rebuild
        // or early return.
        recordEdit(pendingNativeEdit)

        if (textMetrics.isDirty) {
            rebuildText(true)
            return
        }

        // If this was produced by ContentInputFilter just return
        if (text is ContentSpannableStringBuilder) {
            PdfLog.d(TAG, "Ignoring afterTextChanged because it's already a ContentSpannableStringBuilder")
            return
        }

        // If the content is still the same don't do anything
        val oldStr = textBlock.text
        val newStr = text.toString()

        // Input that changed the block gives differing strings and leads to a rebuild; equal
        // strings need no work.
        if (text.toString() == textBlock.text) {
            PdfLog.d(TAG, "Ignoring afterTextChanged because the text didn't change")
            return
        }

        // Rebuilds with the selection kept, so the caret stays where the editor's update info puts
        // it.
        rebuildText(true)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Snapshot before the platform runs cut, paste and similar actions, so a single undo
        // covers the whole action.
        captureUndoState()

        return super.onTextContextMenuItem(id)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        captureUndoState()

        return super.onKeyDown(keyCode, event)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        PdfLog.d(TAG, "onSelectionChanged to $selStart, $selEnd")
        super.onSelectionChanged(selStart, selEnd)

        // Runs after the platform has updated the selection, so the editor sees the final bounds.
        syncSelection(textBlock, selStart, selEnd)
    }

    override fun onBeginBatchEdit() {
        PdfLog.d(TAG, "onBeginBatchEdit called")
        batchEditing = true
        super.onBeginBatchEdit()
    }

    override fun onEndBatchEdit() {
        PdfLog.d(TAG, "onEndBatchEdit called")
        super.onEndBatchEdit()
        // Edits skipped during the batch are handled here once, by replaying afterTextChanged with
        // the current text.
        if (batchEditing) {
            batchEditing = false
            text?.let { afterTextChanged(it) }
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // No extract or fullscreen input UI, so the user keeps typing in this view.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN

        val connection = super.onCreateInputConnection(outAttrs)
        // Requests cursor updates with no modes set; the two-argument form exists only from API 33
        // on.
        connection?.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestCursorUpdates(0, 0)
            } else {
                requestCursorUpdates(0)
            }
        }
        return connection
    }

    override fun onReceiveContent(
        view: View,
        payload: ContentInfoCompat
    ): ContentInfoCompat? {
        // Items carrying a URI are split from the rest and only logged; the rest is returned so
        // the listener contract leaves it to the default handling.
        val pair = payload.partition { item ->
            item.uri != null
        }
        val uriContent = pair.first
        val remaining = pair.second
        uriContent?.let { clip ->
            for (i in 0 until clip.clip.itemCount) {
                val uri = clip.clip.getItemAt(i).uri
                PdfLog.d(TAG, "Inserting ${view.context.contentResolver.getType(uri)} not supported")
            }
        }
        return remaining
    }

    override fun scrollTo(x: Int, y: Int) {
        // We don't allow this view to scroll
        super.scrollTo(0, 0)
    }

    override fun setTextAlignment(alignment: TextAlignment) {
        val oldAlignment = textBlock.paragraphStyle.alignment
        // Setting the same alignment again returns early, so no empty undo edit is recorded.
        if (oldAlignment == alignment) return

        editor.applyAlignment(textBlock, alignment)

        // Capture the alignment edit
        recordEdit(ContentEditingTextBlockAlignmentEdit(pageIndex, textblockId, oldAlignment, alignment))
        // false marks the change as not coming from user input.
        listener.onTextBlockChanged(textBlock, false)
    }

    override fun setLineSpacing(lineSpacing: Float) {
        val oldLineSpacing = textBlock.paragraphStyle.lineSpacing
        // This exact float comparison returns early only for identical values.
        if (oldLineSpacing == lineSpacing) return

        editor.applyLineSpacing(textBlock, lineSpacing)

        // Capture the line spacing edit
        recordEdit(ContentEditingTextBlockLineSpacingEdit(pageIndex, textblockId, oldLineSpacing, lineSpacing))
        listener.onTextBlockChanged(textBlock, false)
    }

    override fun applyStyle(styleInfo: ContentStyleInfo) {
        PdfLog.d(TAG, "Applying new style $styleInfo")

        // With a selection, the editor restyles the selected text and a native-change edit with
        // before and after snapshots is recorded. With none, only the pending paragraph style for
        // future typing changes and no undo edit is recorded.
        if (textBlock.updateInfo.selection != null) {
            val oldState = createUndoData(textBlock)
            editor.applyStyle(textBlock, styleInfo).value
            listener.onTextBlockChanged(textBlock, false)

            val newState = createUndoData(textBlock)
            recordEdit(ContentEditingNativeChangeEdit(pageIndex, textblockId, oldState, newState, textBlock.nativeState))
        } else {
            textBlock.updateInfo.applyUpdate(
                TextBlockUpdate(
                    parStyle = textBlock.buildParagraphStyle(styleInfo),
                    faceMismatch = if (styleInfo.clearsFaceMismatch) null else textBlock.updateInfo.textBlockUpdate.faceMismatch,
                    styleInfo = textBlock.updateInfo.textBlockUpdate.styleInfo
                )
            )
            listener.onTextBlockStyleChanged(textBlock, textBlock.styleInfo, selectionStart, selectionEnd, true)
        }
    }

    private fun updateVisibility() {
        val lineIndex = if (textBlock.maxLines <= 1) 0 else textBlock.getBlockIndex(selectionStart)
        val padding = textMetrics.getLineMetrics(lineIndex).padding
        // Enabled only when minPadding <= padding <= maxPadding.
        applyEnabledState(padding <= this@ContentEditingEditText.maxPadding && this@ContentEditingEditText.minPadding <= padding)
    }

    // Mark: Internal

    private fun captureUndoState() {
        pendingUndoState = createUndoData(textBlock)
    }

    /**
     * Hands the edit to the recorder, if there is one, and clears the pending native edit.
     */
    private fun recordEdit(edit: Edit?) {
        if (edit != null) {
            // pendingNativeEdit is cleared even without a recorder, so the same edit is never
            // recorded twice.
            editRecorder?.record(edit)
            pendingNativeEdit = null
        }
    }

    /**
     * Applies every change to the editor and returns a builder tagged with EditTextSpan per
     * character. On failure it returns an empty string, so the input is discarded.
     */
    inner class ContentInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            PdfLog.d(TAG, "filter called with $source, $start, $end, $dest, $dstart, $dend")
            // Cleared first, so a failing or empty input leaves no earlier edit to be recorded.
            pendingNativeEdit = null

            // Input already built by this filter is passed on unchanged.
            if (source is ContentSpannableStringBuilder) {
                PdfLog.d(TAG, "filter skipped since we already received a ContentSpannableStringBuilder")
                return source
            }
            // Characters of the surrogate and other-symbol types are dropped
            val filtered = StringBuilder()
            for (index in 0 until source.length) {
                val char = source[index]
                val type = Character.getType(char)
                if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                    filtered.append(char)
                }
            }

            val delta = abs(filtered.length)
            val removedLength = abs(dend - dstart)

            // Typing "a" over a selection from 2 to 5 gives delta 1 and removedLength 3, so
            // replaceText(…, 2, 5) runs. A backspace at offset 4 gives delta 0 and dstart 3, dend
            // 4, so deleteText(…, 3, 4) runs.
            val inserts = delta > 0
            val removes = removedLength > 0

            try {
                val result = ContentSpannableStringBuilder(filtered, 0, delta)

                val startTime = System.currentTimeMillis()
                // Uses the snapshot taken before the key or menu action if there is one, otherwise
                // a snapshot taken now.
                val undoBefore = pendingUndoState ?: createUndoData(textBlock)
                // Kept so that a block emptied by this edit can keep its style for later typing.
                val styleBefore = textBlock.styleInfo
                when {
                    removes && inserts -> {
                        editor.replaceText(textBlock, result.toString(), dstart, dend).value
                    }
                    inserts -> {
                        editor.insertText(textBlock, result.toString(), dstart).value
                    }
                    removes -> {
                        editor.deleteText(textBlock, dstart, dend).value
                    }
                    else -> {
                        // Nothing inserted or removed: only with all positions at zero
                        // is a non-empty block deleted from its start
                        if (listOf(start, end, dstart, dend).any { it != 0 }) return ""

                        if (textBlock.textLength == 0) return ""
                        editor.deleteText(textBlock, 0, -1).value
                    }
                }
                // Recorded later by afterTextChanged; the captured before-state is used once and
                // then dropped.
                pendingNativeEdit = ContentEditingNativeChangeEdit(pageIndex, textblockId, undoBefore, createUndoData(textBlock), textBlock.nativeState)
                pendingUndoState = null

                listener.onTextBlockChanged(textBlock)
                PdfLog.d(TAG, "time to process input = ${System.currentTimeMillis() - startTime} ms")
                // An emptied block gets the pre-edit style back as its pending paragraph style,
                // and the text size is set to font size times scale, e.g. 12 × 2 = 24 px.
                if (textBlock.textLength == 0) {
                    textBlock.updateInfo.applyUpdate(
                        TextBlockUpdate(
                            parStyle = textBlock.buildParagraphStyle(styleBefore)
                        )
                    )
                    textBlock.updateInfo.textBlockUpdate.parStyle?.fontInfo?.run {
                        this@ContentEditingEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * this@ContentEditingEditText.scale)
                    }
                }
                (0 until delta).forEach {
                    result.setSpan(EditTextSpan(this@ContentEditingEditText), it, it + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // Metrics and maxLines are refreshed before the text is shown, so the next layout
                // uses the editor's new state.
                this@ContentEditingEditText.textMetrics.update(true)
                maxLines = textBlock.maxLines

                return result
            } catch (e: Exception) {
                return ""
            }
        }
    }

    private fun rebuildText(retainSelection: Boolean = false) {
        val updateInfo = textBlock.updateInfo

        // Invalidating first makes the metrics recompute from the new bounds and layout.
        textMetrics.invalidate()
        updateBoundingBox(updateInfo)

        val builder = ContentSpannableStringBuilder(updateInfo.text)
        var cursor = 0
        val align = textBlock.paragraphStyle.alignment
        updateInfo.layout.paragraphs.forEach { paragraph ->
            val leading = if (!textBlock.isRtl) {
                paragraph.style.leftIndent - updateInfo.bounds.rect.left
            } else {0f}
            if (leading != 0f) {
                // Empty paragraphs get no leading margin span
                val correctedEnd = if (paragraph.text.isEmpty()) cursor else cursor + 1
                val flags = if (paragraph.text.isEmpty()) Spanned.SPAN_EXCLUSIVE_INCLUSIVE else Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

                if (paragraph.text.isNotEmpty()) {
                    val span = LeadingMarginSpan.Standard((leading * this@ContentEditingEditText.scale).roundToInt())
                    // The span covers only the paragraph's first character, from cursor to cursor
                    // + 1.
                    builder.setSpan(span, cursor, correctedEnd, flags)
                }
            }

            // Runs are laid end to end; cursor moves forward only by run lengths.
            paragraph.runs.forEach { run ->
                val length = run.text.length
                val span = run.createSpan(this)
                builder.setSpan(span, cursor, cursor + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                cursor += length
            }
        }

        maxLines = textBlock.maxLines

        if (retainSelection) {
            // With no selection, both ends fall back to the cursor start, which gives a collapsed
            // caret.
            val selFrom = textBlock.updateInfo.selection?.start ?: textBlock.updateInfo.cursor.start
            val selTo = textBlock.updateInfo.selection?.end ?: textBlock.updateInfo.cursor.start
            // The text is set before the selection, so the new offsets refer to the rebuilt text.
            setText(builder)
            setSelection(
                textBlock.getCursorPosition(selFrom),
                textBlock.getCursorPosition(selTo)
            )
        } else {
            setText(builder)
        }

        updateVisibility()
    }

    private fun applyEnabledState(isEnabled: Boolean) {
        // Disabled is shown by a rotation of Float.MIN_VALUE, a non-zero but tiny angle; enabled
        // resets it to 0.
        rotation = if (isEnabled) { 0f } else { Float.MIN_VALUE }
    }

    private fun updateBoundingBox(updateInfo: ContentEditingUpdateInfo) {
        // Stores the update info's rect itself; the boundingBox getter is what copies it.
        this.boundingBoxRect = updateInfo.bounds.rect
    }

    override fun applyViewMatrix(pdfToViewMatrix: Matrix, currentZoomScale: Float) {
        super.applyViewMatrix(pdfToViewMatrix, currentZoomScale)
        val values = FloatArray(9)
        pdfToViewMatrix.getValues(values)
        // Only MSCALE_X is read; a matrix scaled by 1.5 gives scale 1.5, which then reaches
        // textMetrics and the padding check.
        this.scale = values[Matrix.MSCALE_X]
        this@ContentEditingEditText.textMetrics.updateScale(this.scale)

        PdfLog.d(TAG, "EditText MatrixScale = $scale, PageScale = $currentZoomScale")

        updateVisibility()
    }

    private fun syncSelection(block: ContentEditingTextBlock?, from: Int, to: Int) {
        // Skipped for a null block or during a batch edit; onEndBatchEdit triggers the text
        // handling again, but not this sync.
        if (block != null && !batchEditing) {
            val info = editor.selectText(block, from, to).value
            val active = block.styleInfoAt(info)
            PdfLog.d(TAG, "active = $active")
            // styleChanged compares against the previous active style before that style is
            // replaced.
            listener.onTextBlockStyleChanged(block, active, from, to, active != activeStyle)
            // The selection result is applied to the block after the listener call, and the active
            // style is stored for the next comparison.
            block.applyUpdateInfo(info)
            activeStyle = active
        }
    }

    interface ContentEditingListener {
        fun onTextBlockStyleChanged(
            textBlock: ContentEditingTextBlock,
            styleInfo: ContentStyleInfo,
            selStart: Int,
            selEnd: Int,
            styleChanged: Boolean
        )

        /**
         * Defaults mark a change as user input that should be rerendered; the alignment,
         * line-spacing and style paths pass false for user input.
         */
        fun onTextBlockChanged(
            textBlock: ContentEditingTextBlock,
            isChangeComingFromUserInput: Boolean = true,
            rerender: Boolean = true
        )
    }

    companion object {
        private const val TAG = "PSPDF.ContEditingEText"
    }
}

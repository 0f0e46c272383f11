/*
 * Shows text in Compose by building a core TextView inside an AndroidView from either a string
 * resource or a plain string, styled by TextParams. The factory sets each optional property only
 * when TextParams supplies it, then turns on uniform auto-sizing when enough size bounds are
 * known.
 */
package com.dorderio.app.ui.compose.components

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.widget.TextViewCompat
import com.dorderio.core.view.TextView

@Composable
fun CoreText(
    modifier: Modifier = Modifier,
    @StringRes textId: Int? = null,
    text: String? = null,
    params: TextParams
) {
    // The factory only runs once per view, so a new view is created whenever the inputs change
    key(textId, text, params) {
        AndroidView(
            modifier = modifier,
            factory = remember(params, textId, text) {
                { context: Context ->
                    val textView = params.style
                        ?.let { TextView(context, null, it) }
                        ?: TextView(context)

                    // A non-null textId wins over text; if both are null, setText is called with
                    // null.
                    textId?.let(textView::setText) ?: textView.setText(text)
                    params.color?.let(textView::setTextColor)
                    params.maxLines?.let {
                        textView.maxLines = it

                        // A limit of 1 also fixes the height to one line, while maxLines 3 only
                        // caps growth.
                        if (it == 1)
                            textView.setLines(1)
                    }
                    textView.gravity = params.gravity
                    params.textSize?.let { textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }

                    val autoSizeMaxTextSize = params.autoSizeMax
                    val autoSizeMinTextSize = params.autoSizeMin
                    val default = params.textSize

                    // Auto-size needs both bounds, or one bound plus textSize to fill the missing
                    // one; e.g. autoSizeMax 20 with textSize 14 gives a range of 14 to 20 sp in 1
                    // sp steps.
                    if (autoSizeMaxTextSize != null && autoSizeMinTextSize != null
                        || default != null && (autoSizeMaxTextSize != null || autoSizeMinTextSize != null)
                    ) {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            textView,
                            autoSizeMinTextSize ?: default!!,
                            autoSizeMaxTextSize ?: default!!,
                            1,
                            TypedValue.COMPLEX_UNIT_SP
                        )
                    }

                    textView
                }
            }
        )
    }
}

package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlinx.coroutines.f1_2
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

// Parses the text block details on another dispatcher, logs errors and collects the result into the handler.
internal suspend fun ContentEditingModeHandler.parseTextBlockDetailsLambda(
    size: Size,
    nativeResult: NativeContentEditingResult
) {
    // flowOn moves only the parsing upstream; catch logs upstream failures and ends normally, so
    // collector exceptions still propagate.
    flow { parseTextBlockDetailsFlow(size, nativeResult) }
        .flowOn(f1_2.a())
        .catch {
            parseTextBlockDetailsErrorHandler(it)
        }
        .collect(ParseTextBlockDetailsCollector(this))

}

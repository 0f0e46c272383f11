/*
 * Turns a native long-term validation addition error into a LongTermValidationException that uses
 * the native error message as its text.
 */
@file:JvmName("LongTermValidationExceptionKt")

package com.pspdfkit.exceptions

import com.pspdfkit.internal.jni.NativeLongTermValidationAdditionError

internal fun LongTermValidationException(coreError: NativeLongTermValidationAdditionError): LongTermValidationException {
    return LongTermValidationException(coreError.errorMessage)
}

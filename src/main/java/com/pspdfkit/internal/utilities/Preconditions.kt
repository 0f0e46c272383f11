package com.pspdfkit.internal.utilities

import android.text.TextUtils
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/**
 * With a null message this falls back to Kotlin's check(), which throws IllegalStateException with
 * its default text. Otherwise the given message is used.
 */
private fun checkStateCondition(stateAssertion: Boolean, exceptionMessage: String?) {
    exceptionMessage?.let {
        if (!stateAssertion) throw IllegalStateException(it)
    } ?: check(stateAssertion)
}

internal fun checkState(stateAssertion: Boolean, exceptionMessage: String?) {
    checkStateCondition(stateAssertion, exceptionMessage)
}

/** Does nothing beyond the non-null check of [exception]. */
internal fun checkExceptionNotNull(exception: Throwable) {
}

/**
 * @returns argument, guaranteed to not be null.
 * @throws IllegalArgumentException if argument is null.
 */
fun <T> checkArgumentNotNull(argument: T?, argumentName: String): T {
    // A null additional message leaves only the "Argument '…' may not be null." text.
    return checkArgumentNotNullWithMessage(argument, argumentName, null)
}

/**
 * @returns argument, guaranteed to not be null.
 * @throws IllegalArgumentException if argument is null.
 */
internal fun <T> checkArgumentNotNullWithMessage(argument: T?, argumentName: String, additionalMessage: String?): T {
    if (argument == null) {
        var errorMessage = "Argument '$argumentName' may not be null."
        // The extra text is appended after a single space.
        additionalMessage?.let { errorMessage += " $it" }
        throw IllegalArgumentException(errorMessage)
    }

    return argument
}

/**
 * Uses the same null-message fallback as checkStateCondition, but require() throws
 * IllegalArgumentException.
 */
private fun requireCondition(value: Boolean, exceptionMessage: String?) {
    exceptionMessage?.let { if (!value) throw IllegalArgumentException(exceptionMessage) } ?: require(value)
}

/**
 * @throws IllegalArgumentException if argument is null or empty.
 */
fun checkStringNotEmpty(argument: CharSequence?, exceptionMessage: String?) {
    // TextUtils.isEmpty treats both null and zero-length text as empty.
    requireCondition(!TextUtils.isEmpty(argument), exceptionMessage)
}

fun checkArrayNotEmpty(argument: Array<*>?, exceptionMessage: String?) {
    requireCondition(argument != null && argument.isNotEmpty(), exceptionMessage)
}

fun checkNotEmpty(argument: Collection<*>?, exceptionMessage: String?) {
    requireCondition(argument != null && argument.isNotEmpty(), exceptionMessage)
}

/**
 * An empty collection passes. The first null element throws.
 */
fun checkElementsNotNull(argument: Collection<*>, exceptionMessage: String) {
    for (e in argument) {
        if (e == null) {
            throw IllegalArgumentException(exceptionMessage)
        }
    }
}

/**
 * Require that an argument is not null.
 *
 * @param actual The object that needs to be checked.
 * @param message The message of the exception.
 * @return The non null-argument.
 */
@OptIn(ExperimentalContracts::class)
fun <T> requireNotNull(actual: T?, message: String): T {
    // The contract lets callers smart-cast actual to non-null after this returns. A null value
    // throws NullPointerException, not IllegalArgumentException.
    contract { returnsNotNull() implies (actual != null) }
    return actual ?: throw NullPointerException(message)
}

/*
 * Decides whether an Instant error code is anything other than a failed request to the server. The
 * `when` has no `else` branch, so it must be exhaustive: adding a constant to the enum stops
 * compilation until that constant is placed in one of the two branches.
 */
package com.pspdfkit.internal.instant.utilities

import com.pspdfkit.instant.exceptions.InstantErrorCode

/**
 * Filters out [InstantErrorCode] which indicate that the request sent to Instant server has failed.
 * @return true if error code is not [InstantErrorCode.REQUEST_FAILED].
 */
fun isNotRequestFailure(errorCode: InstantErrorCode): Boolean = when (errorCode) {
    // Only this code yields false. For example, REQUEST_FAILED returns false while INVALID_JWT
    // returns true.
    InstantErrorCode.REQUEST_FAILED -> false
    // Every other code yields true, including user cancellation and UNKNOWN.
    InstantErrorCode.USER_MISMATCH,
    InstantErrorCode.AUTHENTICATION_FAILED,
    InstantErrorCode.READ_FAILED,
    InstantErrorCode.WRITE_FAILED,
    InstantErrorCode.DATABASE_ERROR,
    InstantErrorCode.INVALID_REQUEST,
    InstantErrorCode.INVALID_CUSTOM_DATA,
    InstantErrorCode.INVALID_JWT,
    InstantErrorCode.AUTHENTICATION_FAILED,
    InstantErrorCode.INVALID_SERVER_DATA,
    InstantErrorCode.USER_CANCELLED,
    InstantErrorCode.OLD_CLIENT,
    InstantErrorCode.OLD_SERVER,
    InstantErrorCode.ALREADY_AUTHENTICATING,
    InstantErrorCode.ALREADY_SYNCING,
    InstantErrorCode.PAYLOAD_SIZE_LIMIT_EXCEEDED,
    InstantErrorCode.UNKNOWN,
    InstantErrorCode.SERVER_UUID_PENDING,
    InstantErrorCode.UNMANAGED_ANNOTATION,
    InstantErrorCode.ATTACHMENT_NOT_LOADED,
    InstantErrorCode.NO_SUCH_ATTACHMENT,
    InstantErrorCode.INVALID_JSON_STRUCTURE,
    InstantErrorCode.ATTACHMENT_TRANSFER_IN_PROGRESS,
    InstantErrorCode.NO_SUCH_ATTACHMENT_TRANSFER,
    InstantErrorCode.ATTACHMENT_ALREADY_TRANSFERRED -> true
}

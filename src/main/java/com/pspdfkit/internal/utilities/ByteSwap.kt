package com.pspdfkit.internal.utilities

/**
 * Utility function for swapping byte pairs in a byte array.
 */
public fun swapBytePairs(byteArray: ByteArray) {
    // An odd trailing byte is left unchanged, so [1,2,3] becomes [2,1,3]. Empty arrays are
    // untouched.
    for (i in 0 until byteArray.size - 1 step 2) {
        val tmp = byteArray[i]
        byteArray[i] = byteArray[i + 1]
        byteArray[i + 1] = tmp
    }
}

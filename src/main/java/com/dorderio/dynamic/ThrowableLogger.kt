/*
 * Passes each Throwable it receives, directly or as an RxJava Consumer, to logException.
 */
package com.dorderio.dynamic

import com.dorderio.core.util.logException
import io.reactivex.rxjava3.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {

    fun logError(t: Throwable) {
        logException(t)
    }

    /**
     * Lets the object be passed wherever Rx expects an error callback.
     */
    override fun accept(t: Throwable) {
        logError(t)
    }
}

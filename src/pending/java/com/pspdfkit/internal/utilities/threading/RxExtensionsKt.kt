/*
 * Small RxJava helpers: a null-tolerant dispose that returns null so a field can be cleared in one
 * assignment, an addTo that returns the disposable for chaining, and a Maybe built from a nullable
 * value.
 */
package com.pspdfkit.internal.utilities.threading

import id.Action
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

@JvmOverloads
internal inline fun Disposable?.dispose(onDispose: Action? = null): Disposable? {
    // A null or already disposed value skips onDispose, so the callback runs only after a live
    // disposable is disposed.
    if (this == null || isDisposed) {
        return null
    }

    dispose()
    onDispose?.run()
    return null
}

internal fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    compositeDisposable.a(this)
    return this
}

internal fun <T> justOrEmpty(value: T?): Maybe<T> =
    if (value != null) {
        Maybe.just(value)
    } else {
        Maybe.empty()
    }

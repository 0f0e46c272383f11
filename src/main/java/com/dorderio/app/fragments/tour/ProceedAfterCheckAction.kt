/*
 * Passed to checkExistingPurchases so the chosen payment proceeds afterwards.
 */
package com.dorderio.app.fragments.tour

internal class ProceedAfterCheckAction(
    private val proceed: ProceedAction
) : () -> Unit {

    override fun invoke() {
        proceed.proceed()
    }
}

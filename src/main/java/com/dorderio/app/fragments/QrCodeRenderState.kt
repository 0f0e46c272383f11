/*
 * Applies a QrViewState to the QrCode screen, reselecting the tab only when the mode differs from
 * currentState, which is read here but not updated.
 */
package com.dorderio.app.fragments

import com.solrelix.dorderio.R
import com.dorderio.app.viewmodel.qrcode.QrViewMode
import com.dorderio.app.viewmodel.qrcode.QrViewState

fun QrCode.renderState(newState: QrViewState) {
    if (newState.mode != currentState?.mode) {
        tabLayout().selectTab(
            tabLayout().getTabAt(
                when (newState.mode) {
                    // QrLink maps to tab 0, and every other mode maps to tab 1.
                    QrViewMode.QrLink -> 0
                    else -> 1
                }
            )
        )
    }

    // Resource 0 is passed for non-premium states, so no crown icon is set.
    proButton().setIconResource(if(newState.isPremium) R.drawable.crown_circle else 0 )
    proButton().isEnabled = viewModel().isEnabled
}

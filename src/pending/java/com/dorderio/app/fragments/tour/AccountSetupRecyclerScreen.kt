/*
 * Fits an ItemListAdapter into the AccountSetupScreen2 contract with final members. The reason is
 * computed once. The active state only moves from true to false through deactivate. Content shows
 * only when the parent and checkCanShowContent both allow it. Events go to handleEvents.
 */
package com.dorderio.app.fragments.tour

import androidx.compose.runtime.internal.StabilityInferred
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.core.fragment.ItemListAdapter
import com.dorderio.core.fragment.ScreenFragment

@StabilityInferred(parameters = 0)
abstract class AccountSetupRecyclerScreen<T> : ItemListAdapter<T>(), AccountSetupScreen2 {
    /**
     * Being lazy, defaultReason runs on first read, and later changes to its result are not seen.
     */
    final override val reason: String by lazy { defaultReason() }

    private var active = true
    final override val isActive: Boolean
        get() = active
    final override fun deactivate() {
        active = false
    }

    final override val canShowContent: Boolean
        get() = super.canShowContent && checkCanShowContent()

    final override val isTourCompleted
        get() = accountSetupTourCompleted

    final override fun onScreenShown() {}

    final override fun onFragmentShown(fragment: ScreenFragment, shown: Boolean) {
        // Explicitly calls the AccountSetupScreen2 implementation.
        super<AccountSetupScreen2>.onFragmentShown(fragment, shown)
    }

    override fun onEventMainThread(event: Event) {
        handleEvents(event)
    }

    // The animate flag is accepted but not used
    fun showScreen(screen: Screen, animate: Boolean) {
        showScreen(screen)
    }
}

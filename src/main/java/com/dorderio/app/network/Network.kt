package com.dorderio.app.network

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.isOffline
import kotlinx.coroutines.launch

object Network {
    /**
     * Fetches the user's account again, so that the plan that the back-end holds counts, then tells
     * [onDone] whether the back-end answered.
     */
    fun refreshPremiumStatus(activity: Activity?, onDone: (Boolean) -> Unit) {
        val owner = activity as? FragmentActivity
        if (owner == null || isOffline(activity)) return onDone(false)
        owner.lifecycleScope.launch { onDone(Dorderio.userRepository.loadUser()) }
    }
}

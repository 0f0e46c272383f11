package com.dorderio.core.activity

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs [block] every time the activity reaches the started state and cancels it when it stops. */
fun AppCompatActivity.launchFlowOnStarted(block: suspend CoroutineScope.() -> Unit) {
    // The loop lives in lifecycleScope, so it ends for good when the activity is destroyed.
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            block()
        }
    }
}

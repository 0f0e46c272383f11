/*
 * Registers a fresh launcher under a random key on each call, so a caller needs no launcher
 * registered ahead of time.
 */
package com.dorderio.app.activity

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import java.util.UUID

/** Starts [intent]; [onResult] runs once the activity it opens returns. */
fun ComponentActivity.startActivityForResult(intent: Intent, onResult: (ActivityResult) -> Unit) {
    val key = "result_" + UUID.randomUUID()
    var launcher: androidx.activity.result.ActivityResultLauncher<Intent>? = null
    // The callback unregisters its own launcher before passing the result on, so each launcher
    // answers only once.
    launcher = activityResultRegistry.register(key, ActivityResultContracts.StartActivityForResult()) { result ->
        launcher?.unregister()
        onResult(result)
    }
    launcher.launch(intent)
}

@file:JvmName("ActivityResultLauncherKt")

package androidx.activity.result

import androidx.core.app.ActivityOptionsCompat

/**
 * # Summary
 *
 * Launch the given activity result launcher that does not inherently take any input.
 *
 * # Details
 *
 * Using this extension method is equivalent to calling `launch(null, options)`.
 */
fun ActivityResultLauncher<Void?>.launch(options: ActivityOptionsCompat? = null) = launch(null, options)

/**
 * Launch the given activity result launcher with the unit singleton, for launchers whose
 * input type is the unit type.
 */
fun ActivityResultLauncher<Unit>.launchUnit(options: ActivityOptionsCompat? = null) =
    launch(Unit, options)

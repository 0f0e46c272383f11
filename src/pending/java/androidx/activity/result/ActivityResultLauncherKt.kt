@file:JvmName("ActivityResultLauncherKt")

package androidx.activity.result

import androidx.core.app.ActivityOptionsCompat
import i3.m_2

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
fun ActivityResultLauncher<m_2>.launchUnit(options: ActivityOptionsCompat? = null) =
    launch(m_2.a, options)

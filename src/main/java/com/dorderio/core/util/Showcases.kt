package com.dorderio.core.util

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.string
import com.google.android.material.snackbar.Snackbar

// One-time hints ("showcases") that tell the user of a gesture or feature; a preference, named by a
// string resource, records that a hint was shown.

/** What a hint says: the text of [textRes]. */
class ShowcaseTarget(@StringRes val textRes: Int)

/** The hint that says [textRes]. */
fun showcaseTarget(@StringRes textRes: Int) = ShowcaseTarget(textRes)

/** Whether the hint recorded under the preference [prefKey] was not shown yet. */
fun isShowcaseNeeded(@StringRes prefKey: Int): Boolean = !defaultPrefs().getBoolean(string(prefKey), false)

/**
 * Shows [target] over the screen, unless [onlyOnce] and it was shown already (recorded under
 * [prefKey]); a [dismissible] hint goes when the user swipes or taps it away, else it stays until
 * the user acts.
 */
fun Fragment.showShowcase(target: ShowcaseTarget, @StringRes prefKey: Int, onlyOnce: Boolean = true, dismissible: Boolean = true) {
    val root = view ?: return
    if (onlyOnce && !isShowcaseNeeded(prefKey)) return
    val snackbar = Snackbar.make(root, target.textRes, if (dismissible) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE)
    if (!dismissible) snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
    snackbar.show()
    defaultPrefs().edit().putBoolean(string(prefKey), true).apply()
}

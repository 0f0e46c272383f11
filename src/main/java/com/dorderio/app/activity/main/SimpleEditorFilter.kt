/*
 * Predicate that matches only fragments whose screen is SIMPLE_EDITOR.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.core.fragment.ScreenFragment

internal object SimpleEditorFilter : Function1<ScreenFragment, Boolean> {

    override fun invoke(it: ScreenFragment) = it.screen == Screen.SIMPLE_EDITOR
}

/*
 * Shows a DialogScreenFragment subclass from a host activity that implements OnDismissListener. It
 * checks that the layout is built inside a showing dialog. It also checks that dismissing tells
 * the host once, passing that same fragment.
 */
package com.dorderio.core.fragment

import android.os.Bundle
import android.os.Looper
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogScreenFragmentTest {
    class Host : ContainerActivity(), DialogScreenFragment.OnDismissListener {
        val dismissed = mutableListOf<DialogScreenFragment>()
        /**
         * Records each dismissed fragment, so the test can check both how many there were and
         * which one.
         */
        override fun onDismiss(fragment: DialogScreenFragment) { dismissed += fragment }
    }

    class Confirm : DialogScreenFragment() {
        var built = false
        override val layoutId get() = R.layout.fragment_fallback
        /**
         * built is true only if the view already exists when this onCreateView(savedInstanceState)
         * runs.
         */
        override fun onCreateView(savedInstanceState: Bundle?) { built = view != null }
    }

    @Test
    fun showsItsLayoutInADialogAndTellsTheActivityWhenDismissed() {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        val dialog = Confirm()
        dialog.show(activity.supportFragmentManager, "confirm")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.built)
        assertTrue(dialog.requireDialog().isShowing)

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one dismissal must be recorded, and it must be this dialog instance.
        assertEquals(listOf(dialog), activity.dismissed)
    }
}

/*
 * Builds the BLANK screen's intent, aims it at ContainerActivity and checks that the container
 * shows a Blank fragment whose arguments carry the intent's extras.
 */
package com.dorderio.app

import com.dorderio.app.fragments.Blank
import com.dorderio.core.activity.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreenIntentTest {
    @Test
    fun aContainerOpensTheScreenThatItsIntentNamesWithTheIntentsExtras() {
        // setClass makes ContainerActivity the target, whatever component toIntent chose.
        val intent = Screen.BLANK.toIntent().setClass(RuntimeEnvironment.getApplication(), ContainerActivity::class.java)
            .putExtra("argTitle", "Hello")
        val screen = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().contentFragment
        assertTrue(screen is Blank)
        // The extra put on the intent must reach the fragment's arguments unchanged.
        assertEquals("Hello", screen!!.requireArguments().getString("argTitle"))
    }
}

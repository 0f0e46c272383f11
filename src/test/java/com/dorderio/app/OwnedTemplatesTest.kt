/*
 * Checks that refreshing the owned-template set counts only brand-template purchases, and that it
 * reports whether the set changed. Two purchases are posted straight to the local backend's
 * expense endpoint with the signed-in token. refreshOwnedTemplates then runs twice on the main
 * screen, and each callback result is polled until it arrives.
 */
package com.dorderio.app

import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.refreshOwnedTemplates
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The brand templates that the user bought come from the backend's expenses through the program's Api. */
@RunWith(RobolectricTestRunner::class)
class OwnedTemplatesTest : SignedInRun() {

    /**
     * Posts one purchase as JSON with the run's bearer token. OkHttp's execute does not throw on
     * an error status, and the response is closed unread, so a rejected post only shows up later
     * as a failed assertion.
     */
    private fun buy(json: String) {
        val body = json.toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(Request.Builder().url(baseUrl + "affiliation/expense").header("Authorization", "Bearer $token").post(body).build()).execute().close()
    }

    @Test
    fun boughtBrandTemplatesAreOwnedAndOtherPurchasesAreNot() {
        buy("""{"purchase_type": "brand_template", "purchase_id": 555}""")
        buy("""{"purchase_type": "credit_pack", "purchase_id": 9}""")
        val main = main()

        // Stays null until the callback runs, so the wait can tell "no answer yet" apart from an
        // answer of false.
        var changed: Boolean? = null
        main.refreshOwnedTemplates { changed = it }
        assertTrue(idleUntil { changed != null })
        assertEquals(true, changed)
        assertTrue(Cache.ownedTemplates.contains(555L))
        assertFalse(Cache.ownedTemplates.contains(9L))

        // Asked again with nothing bought since, the set stays as it was.
        changed = null
        main.refreshOwnedTemplates { changed = it }
        assertTrue(idleUntil { changed != null })
        assertEquals(false, changed)
    }
}

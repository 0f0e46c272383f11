/*
 * One LocalBackend serves the whole class with a single user, and before each test the app's API
 * base URL is pointed at it and a fresh login saved, so the screens' ApiRequest calls are answered
 * locally. Each test starts one activity through start with string extras, clicks through it and,
 * where work is asynchronous, polls with idleUntil. The followers and team picker tests check
 * contact statuses and the result handed back; the photo viewer, share and reposition tests check
 * their screens. SharedPhotos is a content provider that the share test registers so its content
 * URIs resolve to file paths.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.dorderio.app.activity.adapter.ProjectAdapter
import com.dorderio.app.utilities.JsonSerializer
import org.robolectric.shadows.ShadowToast
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import backend.LocalBackend
import base.shared.app.utilities.Utils
import com.dorderio.app.activity.adapter.ContactItem
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiRequestCallback
import com.dorderio.app.utilities.defaultPrefs
import com.solrelix.dorderio.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The followers list, the team picker and the photo screens, signed in, with the backend replacement running. */
@RunWith(RobolectricTestRunner::class)
class PeopleAndPhotosTest {
    /**
     * The backend lives in the companion so it starts once for all tests; JvmStatic makes the
     * class hooks static, as JUnit requires.
     */
    companion object {
        private val backend = LocalBackend()
        private lateinit var baseUrl: String

        @BeforeClass @JvmStatic
        fun startBackend() {
            baseUrl = backend.start(0)
            // The user is added once; every test signs in as it.
            backend.addUser("ann@example.com", "secret")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // commit writes synchronously, so the base URL is set before the login call.
        defaultPrefs.edit().putString("api_base_url", baseUrl).commit()
        val body = FormBody.Builder().add("emailAddress", "ann@example.com").add("password", "secret").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "login/app/").post(body).build()).execute()
        // Saving the login answer lets later ApiRequest calls go out as the signed-in user.
        Utils.saveLogin(context, JSONObject(answer.body!!.string()), "secret", false, false, null, null)
    }

    /**
     * At most 200 rounds with 25 ms sleeps; it returns quietly on timeout, leaving the failure to
     * the next assertion.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    /**
     * Every extra is put as a String.
     */
    private fun <T : Activity> start(type: Class<T>, vararg extras: Pair<String, String>): T =
        Robolectric.buildActivity(type, Intent(context, type).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * first throws NoSuchElementException when no contact has that name.
     */
    private fun List<ContactItem>.named(name: String) = first { it.name == name }

    @Test
    fun followersAreListedFromTheBackendAndATapFollowsOne() {
        val followers = start(FollowersActivity::class.java, "argUserId" to "2001", "argFollowersOrFollowing" to "friends/getfollowersforapp/")
        // Sorted, since the list's order is not what is checked.
        assertEquals(listOf("Bea", "Cy"), followers.adapter.values.map { it.name }.sorted())
        val bea = followers.adapter.values.named("Bea")
        assertEquals(92, bea.status)
        assertEquals(91, followers.adapter.values.named("Cy").status)

        val position = followers.adapter.values.indexOf(bea)
        // The click passes no row view, only position and id.
        followers.listView.performItemClick(null, position, position.toLong())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // The same ContactItem is updated in place, so its status can be polled.
        idleUntil { bea.status == 91 }
        assertEquals(91, bea.status)

        // The backend has the follow request that the program sent for the user.
        val stored = ApiRequest(context, "friends/add").execute(object : ApiRequestCallback() {
            // Returning the raw responseJson makes execute hand back the JSONObject.
            override fun parseResponse() = responseJson
        }) as JSONObject
        // 2002 is Bea's id, as the team picker result also shows.
        assertEquals("2002", stored.getString("id"))
    }

    @Test
    fun aFollowedPersonWhoIsNotOnTheTeamYetIsPickedAndHandedBack() {
        // Cy, id 2003, is already on the team.
        val picker = start(
            TeamPickerActivity::class.java,
            "argProject" to "{}",
            "argTeamUpType" to "creators",
            "argAlreadyAddedUsers" to """[{"id": 2003, "email": "cy@example.com"}]"""
        )
        val users = picker.adapter.values
        assertEquals(95, users.named("Bea").status)
        assertEquals(97, users.named("Cy").status)

        val cy = users.indexOf(users.named("Cy"))
        picker.listView.performItemClick(null, cy, cy.toLong())
        // Picking someone already added does not finish the picker.
        assertFalse(picker.isFinishing)

        val bea = users.indexOf(users.named("Bea"))
        picker.listView.performItemClick(null, bea, bea.toLong())
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // The picker hands back "admins" although it was started with "creators".
        assertEquals("admins", result.getStringExtra("argTeamUpType"))
        assertEquals(2002, JSONObject(result.getStringExtra("argTeamMember")!!).getInt("user_id"))
    }

    @Test
    fun thePhotoViewerAsksForThePhonesSizeOfThePhotoAndCloses() {
        val viewer = start(ViewPhotoActivity::class.java, "argViewPhotoUrl" to "file:///photos/tab/photo.png", "argProject" to "{}")
        // The viewer swaps the tab folder of the URL for the mobile one.
        assertEquals("file:///photos/mobile/photo.png", viewer.imageUrl)

        // Nothing is shown yet, so saving tells the user that it failed.
        viewer.findViewById<TextView>(R.id.tvSave).performClick()
        assertTrue(ShadowToast.showedToast(context.getString(R.string.could_not_save_photo)))

        viewer.findViewById<ImageView>(R.id.ivClose).performClick()
        assertTrue(viewer.isFinishing)
    }

    /** The pictures that another app hands over: each answers its file path. */
    class SharedPhotos : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("/sdcard/DCIM/" + uri.lastPathSegment + ".jpg")) }
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes change nothing: insert gives null, delete and update report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun aSharedPhotoGoesToAProjectChosenFromTheAppServersList() {
        // The authority matches the URI stored in imageUrisString below.
        Robolectric.setupContentProvider(SharedPhotos::class.java, "com.dorderio.test.photos")
        // The app server URL also points at the backend, which serves the project list.
        defaultPrefs.edit().putString("api_app_server_url", baseUrl)
            .putString("imageUrisString", JsonSerializer.serialize(arrayListOf("content://com.dorderio.test.photos/1"))).commit()
        val share = start(NativeSharePhotoActivity::class.java)
        val list = share.findViewById<ListView>(R.id.lvNativeShareMyProjects)
        // The adapter is set only once the project list has loaded.
        idleUntil { list.adapter != null }
        val adapter = list.adapter as ProjectAdapter
        assertEquals("Holiday book", adapter.getItem(0).projectName)

        // Clicking the row's view selects its project, 701.
        adapter.getView(0, null, list).performClick()
        assertEquals("701", adapter.selectedProjectId)
        shadowOf(share).clickMenuItem(R.id.done)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's button is found by its text, since the test uses no id for it.
        findButton(dialog.window!!.decorView, "Just add to library")!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(ShadowToast.showedToast("Image upload started..."))
    }

    /**
     * Depth-first through the view tree; returns the first button with that text, or null.
     */
    private fun findButton(view: View, text: String): View? = when {
        view is Button && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theRepositionScreenOpens() {
        // The reposition screen starts without extras.
        val reposition = start(RepositionPhotoActivity::class.java)
        assertFalse(reposition.isFinishing)
        assertNotNull(reposition.findViewById(R.id.toolbar))
    }
}

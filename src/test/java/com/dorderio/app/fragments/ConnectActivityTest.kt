/*
 * Tests the friend-finding screen with a signed-in user. Its main list has three action rows: the
 * app's users, the phone's contacts, and an e-mail invite. The first test opens the app's users,
 * searches, follows a user through a dialog, opens his profile and goes back to the actions. The
 * second test sends an invitation, reads contacts once permission is granted, filters them and
 * invites one. The screen keeps its search in static fields, which are cleared before each test; a
 * fake contacts provider stands in for the phone's address book.
 */
package com.dorderio.app.fragments

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.core.activity.ContainerActivity
import com.solrelix.dorderio.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** Finding friends: the app's users whom the user follows or searches for, and the phone's contacts to invite. */
@RunWith(RobolectricTestRunner::class)
class ConnectActivityTest : SignedInRun() {

    /** The phone's contacts: two people, one of them with his address twice. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Columns follow the requested projection, and addRow throws unless the projection has
         * exactly three columns. The values go in the order id, name, address.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection ?: arrayOf()).apply {
                // Any other URI gets an empty cursor with the requested columns.
                if (uri == ContactsContract.CommonDataKinds.Email.CONTENT_URI) {
                    addRow(arrayOf(1L, "Zoe", "zoe@example.com"))
                    addRow(arrayOf(2L, "Adam", "adam@example.com"))
                    // Adam's address appears twice, differing only in case, yet the test expects
                    // two people, so the screen must merge rows per contact.
                    addRow(arrayOf(2L, "Adam", "ADAM@example.com"))
                }
            }
        /**
         * The screen only reads, so type lookups and writes do nothing.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun freshSearch() {
        // The screen keeps its last search across its instances.
        ConnectActivity.lastSearch = ""
        ConnectActivity.searchQuery = ""
    }

    private fun start(): ConnectActivity =
        Robolectric.buildActivity(ConnectActivity::class.java, Intent(context, ConnectActivity::class.java)).setup().get()

    private fun ConnectActivity.names() = adapter.values.map { it.name }

    /**
     * Passes no view, and uses the position as the row id.
     */
    private fun ListView.tap(position: Int) = performItemClick(null, position, position.toLong())

    @Test
    fun followedUsersAreListedAndAFoundOneIsFollowedAndHisProfileOpened() {
        val connect = start()
        assertEquals(listOf(context.getString(R.string.app_name), "Contacts", "Invite by e-mail"), connect.names())
        // An action's row shows no follow or pick state.
        val actions = connect.findViewById<ListView>(R.id.lvLocalContacts)
        // Row 1 is the Contacts action, which has no status, so its status text is empty.
        assertEquals("", connect.adapter.getView(1, null, actions).findViewById<TextView>(R.id.tvStatus).text.toString())

        // Row 0 opens the app's users. Their order is not fixed, so the names are sorted before
        // comparing.
        connect.findViewById<ListView>(R.id.lvLocalContacts).tap(0)
        assertEquals(listOf("Bea", "Cy"), connect.names().sorted())
        assertEquals(View.VISIBLE, connect.findViewById<View>(R.id.llFacebookOrPlatformContainer).visibility)

        // Two letters search nothing; three ask the back end.
        connect.searchInput.setText("da")
        assertEquals(emptyList<String>(), connect.names())
        connect.searchInput.setText("dan")
        assertEquals(listOf("Dana"), connect.names())
        val dana = connect.adapter.values[0]
        // Dana's status is 92 before she is followed, and 91 afterwards.
        assertEquals(92, dana.status)

        val users = connect.findViewById<ListView>(R.id.lvFacebookOrPlatformUsers)
        // Tapping a user opens a dialog. Its neutral button follows the user, which the backend
        // must record with his id 2004.
        users.tap(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(idleUntil { dana.status == 91 })
        assertTrue(stored("friends/add").contains("2004"))

        // The dialog's positive button opens the profile for a result, with request code 7001.
        users.tap(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var profile: ShadowActivity.IntentForResult? = null
        assertTrue(idleUntil { profile = shadowOf(connect).nextStartedActivityForResult; profile != null })
        assertEquals(7001, profile!!.requestCode)
        // The profile intent is built by hand, and the user's projects must open for id 2004.
        val container = Robolectric.buildActivity(ContainerActivity::class.java, profile!!.intent).setup().get()
        assertEquals("2004", find(container, FriendProjects::class.java) { it.view != null }.userId)

        // Back returns to the main actions.
        connect.onBackPressed()
        assertEquals(6, connect.step_)
        assertEquals(3, connect.adapter.values.size)
        assertEquals(View.GONE, connect.searchInput.visibility)
    }

    @Test
    fun contactsAreReadOnceAllowedFilteredAndInvitedByEmail() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val connect = start()
        val list = connect.findViewById<ListView>(R.id.lvLocalContacts)

        // Row 2 is Invite by e-mail. Used with no contact picked, it sets the subject but no
        // recipient.
        list.tap(2)
        val invitation = shadowOf(connect).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(context.getString(R.string.your_invitation_to_join_dorderio), invitation.getStringExtra(Intent.EXTRA_SUBJECT))
        assertNull(invitation.getStringArrayExtra(Intent.EXTRA_EMAIL))

        // The contacts are read only once the user allows it.
        list.tap(1)
        assertTrue(idleUntil { shadowOf(connect).lastRequestedPermission != null })
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(connect).lastRequestedPermission.requestedPermissions.single())
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Robolectric does not answer permission requests itself, so the grant is made in the
        // shadow and the callback is called by hand with request code 5003.
        connect.onRequestPermissionsResult(5003, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Three rows come down to two people once Adam's duplicate is merged.
        assertTrue(idleUntil { connect.adapter.values.size == 2 })
        assertEquals(listOf("Adam", "Zoe"), connect.names().sorted())
        // The thread that read them ends with the reading.
        assertTrue(Thread.getAllStackTraces().keys.filter { it.name == "fetchContactsThread" }.all { it.join(5000); !it.isAlive })

        // Two letters already filter the local contacts, unlike the user search, which needs
        // three.
        connect.searchInput.setText("zo")
        assertEquals(listOf("Zoe"), connect.names())
        // Tapping a contact invites him, putting his address in EXTRA_EMAIL.
        list.tap(0)
        val invite = shadowOf(connect).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("zoe@example.com"), invite.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }
}

package com.dorderio.app.fragments

import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Email
import com.dorderio.app.activity.adapter.ContactItem

/**
 * Reads the phone's contacts that have an e-mail address, each address once, people with a name
 * first and by name; then shows them in [activity]'s contacts list (step 4) on the UI thread.
 */
class ContactsFetcher(private val activity: ConnectActivity) : Runnable {
    override fun run() {
        val contacts = ArrayList<ContactItem>()
        val added = HashSet<String>()
        activity.contentResolver.query(
            Email.CONTENT_URI,
            arrayOf(Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA),
            Email.DATA + " NOT LIKE ''",
            null,
            "CASE WHEN " + Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + Email.DISPLAY_NAME + ", " + Email.DATA + " COLLATE NOCASE"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactId = cursor.getLong(0)
                val email = cursor.getString(2) ?: continue
                if (!added.add(email.lowercase())) continue
                val photo = activity.getContactPhotoUri(contactId)?.toString()
                contacts.add(ContactItem(photo, 80, cursor.getString(1) ?: email, contactId.toString(), email, 0))
            }
        }
        Handler(Looper.getMainLooper()).post { activity.setList(contacts, 4) }
    }
}

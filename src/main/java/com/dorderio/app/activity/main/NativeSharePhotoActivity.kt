/*
 * Lets the user choose one of their projects as the destination for images shared into the app.
 * onCreate reads the serialized image URI strings from shared preferences, turns them into Uris
 * and, when connected, sends one ApiRequest with this activity as the callback. onRequestResult
 * tells responses apart by the call name, which is the request code as a string. A successful
 * project list goes through loadProjects, which builds the ProjectAdapter. The Done menu item
 * reads that adapter's selected project id, so it has no effect until projects have loaded.
 */
package com.dorderio.app.activity.main

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.ProgressBar
import com.solrelix.dorderio.R
import com.dorderio.app.Ids
import com.dorderio.app.activity.adapter.ProjectAdapter
import com.dorderio.app.activity.adapter.ProjectItem
import com.dorderio.app.network.ApiCallback
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.utilities.AccountState
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.JsonSerializer
import com.dorderio.app.utilities.OptionsDialog
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Prefs
import com.dorderio.core.util.Connectivity
import com.dorderio.core.util.Logger
import com.dorderio.core.util.Toaster
import org.json.JSONArray
import org.json.JSONObject

class NativeSharePhotoActivity : ToolbarActivity(), ApiCallback {

    /**
     * Companion members are shared by every instance of the activity; onCreate resets both arrays
     * each time it runs.
     */
    companion object {
        /**
         * Each request code is sent as a string and returned as the callName that onRequestResult
         * matches on.
         */
        private var imageUploadRequestCode = 11
        private var myInkives: JSONArray? = null
        private var otherInkives: JSONArray? = null
        private var myInkivesRequestCode = 98
        private var otherInkivesRequestCode = 99
        private fun doNothing() {

        }
    }

    /**
     * Stays null until loadProjects fills the list, and onOptionsItemSelected checks for that
     * before reading the selection.
     */
    private var adapter: ProjectAdapter? = null
    /**
     * Built in the same order as imageUrisStrings, one Uri per string.
     */
    private var imageUris: ArrayList<Uri>? = null
    private var userId: String? = null
    private var imageUrisStrings: ArrayList<String>? = null

    override fun getLayoutResId(): Int = R.layout.activity_native_share_photo

    override val menuId: Int
        get() = R.menu.done

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.dorderio.app.utilities.UtilsApplyToActivityFunction().invoke(this, "Share via " + AppConfig.appName)
        imageUrisStrings = ArrayList<String>()
        try {
            // The default value is a serialized empty list, so a missing key gives no images. If
            // deserialization throws, the empty list set just above is kept.
            imageUrisStrings = JsonSerializer.deserialize(Prefs.sharedPrefs(null).getString("imageUrisString", JsonSerializer.serialize(ArrayList<String>()))) as ArrayList<String>
        } catch (t: Throwable) {
            Logger.log(Log.ERROR, t)
        }

        imageUris = ArrayList<Uri>(imageUrisStrings!!.size)
        // An empty list gives the range 0..-1, which has no elements, so the loop body never runs.
        for(i in 0..(imageUrisStrings!!.size-1)) {
            Logger.d("from share: url: " + imageUrisStrings!![i])
            imageUris!!.add(Uri.parse(imageUrisStrings!![i]))
        }


        userId = AccountState.userId()
        myInkives = JSONArray()
        otherInkives = JSONArray()
        // When offline no request is sent, so onRequestResult never runs and the project list
        // stays hidden.
        if (Connectivity.isConnected(this)) {
            val request = ApiRequest()
            request.setCallback(this@NativeSharePhotoActivity)
            if (AccountState.userId() == userId)
                // The last argument, the string "98", comes back as callName and selects the
                // my-projects branch.
                request.execute("https://app.backend.example/appserver/api.php?method=my_inkives&user_id=" + userId, "get", "inkiveApi", "test", "" + myInkivesRequestCode)
            else
                request.execute("https://app.backend.example/appserver/api.php?method=other_user_inkives&user_id=" + userId + "&my_user_id=" + Prefs.getString(Prefs.sharedPrefs(null), "userid"), "get", "inkiveApi", "test", "" + otherInkivesRequestCode)
        }
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.done -> {
                // Matching the empty regex means the id is an empty string, so the dialog is built
                // only when a project has been selected.
                if(adapter != null && !adapter!!.selectedProjectId.matches("".toRegex())) {
                    Toaster.show(this, "Selected book ID: " + adapter!!.selectedProjectId)
                    val bookPickerDialog = OptionsDialog(this)
                            .setTitle("Choose destination type")
                            .setMessage("")
                    bookPickerDialog.ok0Button.text = "Just add to library"
                    bookPickerDialog.ok1Button.text = "Add to " + AppConfig.appName
                    // The cancel button only dismisses the dialog; no images are processed.
                    bookPickerDialog.button2.setOnClickListener(CancelListener(bookPickerDialog))

                    // Dismisses the dialog first, then walks every image Uri only if a data
                    // connection exists.
                    bookPickerDialog.ok0Button.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            bookPickerDialog.dismiss()
                            if (Connectivity.isConnected(this@NativeSharePhotoActivity)) {
                                Toaster.show(this@NativeSharePhotoActivity, "Image upload started...")
                                for (i in 0 .. (imageUris!!.size-1)) {
                                    try {
                                        // Failures are caught and logged per Uri, so one
                                        // unreadable Uri does not stop the loop over the remaining
                                        // images.
                                        getRealPathFromUri(imageUris!![i])
                                    } catch (e: Throwable) {
                                        Logger.log(Log.WARN, e)
                                    }
                                    val projectId: String = adapter!!.selectedProjectId
                                    doNothing()
                                }
                            } else {
                                Toaster.show(this@NativeSharePhotoActivity, "No active data connection!")
                            }
                        }
                    })

                    // Behaves the same as the ok0 handler; only the button label differs.
                    bookPickerDialog.ok1Button.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            bookPickerDialog.dismiss()
                            if (Connectivity.isConnected(this@NativeSharePhotoActivity)) {
                                Toaster.show(this@NativeSharePhotoActivity, "Image upload started...")
                                for (i in 0 .. (imageUris!!.size-1)) {
                                    try {
                                        getRealPathFromUri(imageUris!![i])
                                    } catch (e: Throwable) {
                                        Logger.log(Log.WARN, e)
                                    }
                                    val projectId: String = adapter!!.selectedProjectId
                                    doNothing()
                                }
                            } else {
                                Toaster.show(this@NativeSharePhotoActivity, "No active data connection!")
                            }
                        }
                    })


                }
                // Consumes the Done event even when nothing is selected, so the superclass never
                // sees it.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * Queries the content resolver for the MediaStore DATA column and returns its value from the
     * first row. A missing column throws from getColumnIndexOrThrow. Because the moveToFirst
     * result is not checked, an empty cursor makes getString throw. The finally block closes the
     * cursor on both the return path and the exception path.
     */
    fun getRealPathFromUri(contentUri: Uri): String {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri, proj, null, null, null)
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor!!.moveToFirst()
            return cursor!!.getString(column_index)
        } finally {
            if (cursor != null) {
                cursor!!.close()
            }
        }
    }

    override
    /**
     * Dispatches on callName. The first two branches are exclusive, and the upload check below
     * runs independently of them.
     */
    fun onRequestResult(response: String?, callName: String) {
        if (callName == "" + myInkivesRequestCode) {
            Logger.d("MY_INKIVES_REQ Response: " + response!!)
            hideLoading()
            try {
                val json = JSONObject(response)
                // A "return" value of 0 means failure and any other integer means success. A
                // missing key or a non-JSON body throws into the catch, which shows a processing
                // error.
                if (json.getInt("return") == 0) {
                    Toaster.show(this, "Error getting projects!")
                } else {
                    // Only this branch calls loadProjects, so only the user's own projects
                    // populate the list.
                    myInkives = json.getJSONArray("data")
                    loadProjects()
                }
            } catch (e: Throwable) {
                Logger.log(Log.WARN, e)
                Toaster.show(this, "Error processing projects!")
            }

        } else if(callName == "" + otherInkivesRequestCode) {
            Logger.d("OTHER_INKIVES_REQ Response: " + response!!)
            hideLoading()
            try {
                val json = JSONObject(response)
                if (json.getInt("return") == 0) {
                    Toaster.show(this, "Error getting this user's projects!")

                } else {
                    otherInkives = json.getJSONArray("data")
                }
            } catch (e: Throwable) {
                Logger.log(Log.WARN, e)
                Toaster.show(this, "Error processing this user's projects!")
            }

        }

        // A null response skips upload handling entirely instead of failing inside JSONObject.
        if(callName == ""+imageUploadRequestCode && response != null) {
            try {
                Logger.d("IMAGE_UPLOAD_REQ Response: " + response)
                val json = JSONObject(response)
                if (json.getInt("return") == 0) {
                    Toaster.show(this, "Error while uploading!")
                }else{

                    Toaster.show(this, "Photo uploaded successfully")
                }

            } catch (e: Throwable) {
                Logger.log(Log.WARN, e)
                Toaster.show(this, "Something went wrong during upload!")
            }
        }
    }

    /**
     * Converts each object in myInkives into a ProjectItem and shows them in the list. With an
     * empty array nothing changes: the list stays hidden and the progress bar stays visible. Any
     * exception, such as a missing key or a non-numeric count, abandons the whole batch and is
     * only logged.
     */
    private fun loadProjects() {
        try {

            if (myInkives!!.length() > 0) {
                val myProjectsItemList = ArrayList<ProjectItem>()
                for (i in 0..(myInkives!!.length() - 1)) {
                    val item = myInkives!!.getJSONObject(i)

                    // Each comment is read as a string; an empty comments array gives an empty
                    // list.
                    val comments = item.getJSONArray("comments")
                    val commentsList = ArrayList<String>(comments.length())
                    for (j in 0..(comments.length() - 1))
                        commentsList.add(comments.getString(j))

                    Logger.d("Feed $i: creator: ${item["author"]}, name: ${item["name"]}, num_stars: ${item["num_stars"]}, likes: ${item["likes"]}, #comments: ${item["num_comments"]}, liked_by_me: ${item["liked_by_me"]}")

                    val scrapbookUrlKey = item.getString("scrapbook_url_key")
                    val ownerId = item.getString("user_id")
                    val albumId = item.getString("album_id")
                    val projectId = item.getString("id")
                    val projectName = item.getString("name")
                    // Numeric fields arrive as strings. For example, "3" becomes 3, while a
                    // non-numeric value throws NumberFormatException and aborts the load.
                    val securityVal = item.getString("security_val").toInt()
                    val numStars = item.getString("num_stars").toInt()
                    val numComments = item.getString("num_comments").toInt()
                    val author = item.getString("author")
                    val authorPicture = item.getString("profile_picture")
                    // Only the exact string "1" counts as liked; "0", "true" or anything else
                    // gives false.
                    val likedByMe = item.getString("liked_by_me") == "1"
                    // Compares the item's user_id with the id captured in onCreate.
                    val isMine = this.userId == item.getString("user_id")

                    myProjectsItemList.add(ProjectItem(scrapbookUrlKey, ownerId, albumId, projectId, projectName, securityVal, numStars, numComments, author, authorPicture, likedByMe, isMine, this@NativeSharePhotoActivity.userId, commentsList))
                }

                val listView = findViewCached(Ids.ViewIds.lvNativeShareMyProjects) as ListView
                listView.visibility = View.VISIBLE
                // A new adapter replaces any earlier one, so a previous selection is discarded.
                adapter = ProjectAdapter(this, myProjectsItemList)
                listView.adapter = adapter
                adapter!!.notifyDataSetChanged()

                val progressBar = findViewCached(Ids.ViewIds.progressBarNativeShare) as ProgressBar
                // Hidden only after the list is filled, so the spinner stays up if loading fails
                // or returns nothing.
                progressBar.visibility = View.GONE
            }
        } catch (e: Throwable) {
            Logger.log(Log.WARN, e)
        }

    }



    /**
     * Created lazily on the first findViewCached call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up the id in the cache and falls back to findViewById on a miss, storing the result.
     * For example, the first call for lvNativeShareMyProjects searches the hierarchy, and later
     * calls return the stored view. A null result is stored too, but because get then returns
     * null, the next call searches again.
     */
    override fun findViewCached(id: Int): View? {
        var v: View? = null
        if(viewCache==null)
            viewCache = HashMap<Int, View?>()
        v = viewCache!!.get(id)
        if(v==null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v
    }

}

package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import java.io.File

/** View, text, bitmap and file helpers for the Java callers. */
object ViewUtils {
    /** Shows or hides [view] at once; [gone] takes a hidden view out of the layout. */
    @JvmStatic
    @JvmOverloads
    fun setVisible(view: View?, visible: Boolean, gone: Boolean = true) {
        view ?: return
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = if (visible) View.VISIBLE else if (gone) View.GONE else View.INVISIBLE
    }

    /** Fades [view] in or out over [durationMillis]; [gone] takes it out of the layout once hidden. */
    @JvmStatic
    fun setVisible(view: View?, visible: Boolean, durationMillis: Long, gone: Boolean) {
        view ?: return
        view.animate().cancel()
        if (visible) {
            if (view.visibility != View.VISIBLE) view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(durationMillis).start()
        } else {
            view.animate().alpha(0f).setDuration(durationMillis).withEndAction {
                view.visibility = if (gone) View.GONE else View.INVISIBLE
                view.alpha = 1f
            }.start()
        }
    }

    @JvmStatic
    fun animateVisibility(view: View?, visible: Boolean, durationMillis: Long, gone: Boolean) =
        setVisible(view, visible, durationMillis, gone)

    @JvmStatic
    fun isEmpty(text: CharSequence?) = text.isNullOrBlank()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?) = !isEmpty(text)

    @JvmStatic
    fun hasText(text: CharSequence?) = !isEmpty(text)

    @JvmStatic
    fun isValidEmail(email: String?) = email?.isValidEmail() == true

    /** Deletes [dir] with all that it holds; true when all of it went. */
    @JvmStatic
    fun deleteDir(dir: File?) = dir?.deleteRecursively() ?: true

    @JvmStatic
    fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = bitmap.scaled(width, height)

    /** [bitmap] turned clockwise by [degrees]. */
    @JvmStatic
    fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap = bitmap.rotatedAndFlipped(degrees, false, false)

    /** Writes [bitmap] as a JPEG to the file [fileName] in the app's cache, and returns it. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, fileName: String, context: Context): File = bitmap.saveToFile(fileName, context.cacheDir, 90)

    /** The project that a back-end list of projects describes in [json], kept by its [admin] (a user's JSON). */
    @JvmStatic
    fun projectFromJson(json: org.json.JSONObject, admin: org.json.JSONObject): com.dorderio.app.model.Project =
        com.dorderio.app.model.Project().apply {
            id = json.getString("id")
            projectId = id
            title = json.optString("name")
            ownerId = admin.optString("user_id").toLongOrNull()
        }
}

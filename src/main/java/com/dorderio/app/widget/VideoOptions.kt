/*
 * Offers a fixed list of four actions on the project parsed from "argProject" and always closes
 * the sheet after a tap. Edit and share act on the project directly; delete asks first through a
 * dialog on the activity; duplicate sends an event with the caller's id as its number, for that
 * screen to act on.
 */
package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.toastError
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.fragment.PickerItem
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.fromJson
import com.google.gson.reflect.TypeToken
import com.solrelix.dorderio.R

/**
 * The sheet of a video project ("argProject"): edit, share, duplicate or delete it; a duplicate is
 * made by the screen that opened the sheet ("argCallbackId"), told by "cmdExecuteAction".
 */
class VideoOptions : OptionsDialogFragment<VideoOptions.Option>() {

    /** What the sheet offers. */
    enum class Option(override val titleId: Int) : PickerItem {
        EDIT(R.string.edit),
        SHARE(R.string.share),
        DUPLICATE(R.string.duplicate),
        DELETE(R.string.delete);

        override val title: String? get() = null
    }

    override val name = "Video Options"

    private val project: VideoProject? by lazy {
        // Parsed once, on first use; missing arguments or a missing string leave it null.
        arguments?.getString("argProject")?.fromJson(object : TypeToken<VideoProject>() {}, "VideoProject")
    }

    override fun defaultItems(): List<Option> = Option.values().toList()

    override fun onItemClick(v: View, position: Int) {
        // Without a project a tap only closes the sheet.
        val project = project ?: return dismiss()
        val activity = requireActivity()

        when (items[position]) {
            Option.EDIT -> project.open(activity)
            // The export's false result is reported to the user as an error toast.
            Option.SHARE -> if (!project.export(activity, true, null, 0L, false, false)) activity.toastError()
            Option.DUPLICATE ->
                Event("cmdExecuteAction", number = (arguments?.getLong("argCallbackId") ?: 0L).toInt(), item = Option.DUPLICATE).send(0L)
            // The project is deleted only from the dialog's positive button; cancel does nothing.
            Option.DELETE -> activity.alertCompat(R.string.are_you_sure_you_would_like_to_delete_this_project_q, R.string.delete_project_q) {
                positiveButton(R.string.delete) { project.delete() }
                negativeButton(android.R.string.cancel) { }
            }.show()
        }

        // Runs after every option, including delete, whose dialog belongs to the activity and
        // stays open after the sheet closes.
        dismiss()
    }
}

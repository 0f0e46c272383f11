package com.dorderio.app.widget

import android.view.View
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.canConvertFiles
import com.dorderio.app.utilities.canEditPdf
import com.dorderio.app.utilities.canEditVideo
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.fragment.PickerItem
import com.solrelix.dorderio.R

/** The sheet of ways to make something new that the user may use; the picked [CreateFlow] goes to the caller ("argCallerId") as "cmdExecuteAction". */
class CreatePicker : OptionsDialogFragment<CreatePicker.Option>() {

    /** One way to make something new, as the sheet lists it. */
    class Option(val flow: CreateFlow, override val titleId: Int, override val iconId: Int? = null) : PickerItem {
        override val title: String? get() = null
    }

    override fun defaultItems(): List<Option> = listOfNotNull(
        Option(CreateFlow.SOCIAL, R.string.social_media),
        Option(CreateFlow.PRINT, R.string.printables),
        Option(CreateFlow.CUSTOM_FORMAT, R.string.custom_size),
        if (canEditPdf()) Option(CreateFlow.ADD_PDF, R.string.edit_pdf) else null,
        if (canConvertFiles()) Option(CreateFlow.CONVERT, R.string.convert_files) else null,
        if (canEditVideo()) Option(CreateFlow.VIDEO, R.string.video_editor, R.drawable.ic_video_library_24dp) else null
    )

    override fun onItemClick(v: View, position: Int) {
        val callerId = (arguments?.getLong("argCallerId") ?: 0L).toInt()
        val flow = items[position].flow
        Event("cmdExecuteAction", id = callerId, number = callerId, data = flow, item = flow).send(0L)
        dismiss()
    }
}

package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.FormatCreator
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Campaign
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.launchSafely
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.DialogScreenFragment
import com.google.android.material.button.MaterialButtonToggleGroup
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * The dialog that adds a custom format of the entered size and unit to the user's custom formats
 * ("CUSTOM_FORMATS", made when the user has none yet); it tells the host activity with
 * "cmdAddCustomFormat" (flag: whether the custom group is new).
 */
class AddFormat : DialogScreenFragment(), FormatCreator {

    override val layoutRes: Int get() = R.layout.item_custom_resize

    override val createButton: View? get() = view?.findViewById(R.id.bCreate)
    override val unitToggleGroup: MaterialButtonToggleGroup? get() = view?.findViewById(R.id.rgUnit)
    override val widthField: EditText? get() = view?.findViewById(R.id.etWidth)
    override val heightField: EditText? get() = view?.findViewById(R.id.etHeight)
    override val extraEditText: EditText? get() = null
    override val sizeRepository: SizeRepository get() = Dorderio.sizeRepository
    override val formatsRepository: FormatsRepository get() = Dorderio.formatsRepository
    override val hostActivity: ComponentActivity? get() = activity
    override val fragment: Fragment get() = this

    override fun getInputEditText(): EditText? = null
    override val hasInputField: Boolean get() = false

    /** The unit buttons need the back-end's units: fetched first where no screen has fetched them yet. */
    override fun onCreateView(savedInstanceState: Bundle?) {
        if (sizeRepository.units.isNotEmpty()) restoreState(savedInstanceState)
        else launchSafely { sizeRepository.fetchSizes(); restoreState(savedInstanceState) }
    }

    override fun createFormat(): LayoutFormat? = super.createFormat()?.also { format ->
        val group = Cache.campaigns.firstOrNull { it.key == "CUSTOM_FORMATS" }
        val custom = group ?: Campaign().apply {
            key = "CUSTOM_FORMATS"
            id = key
            title = getString(R.string.custom_size)
            name = title.orEmpty()
            Cache.campaigns.add(this)
            Cache.formatCategories.add(this)
        }
        if (custom.formats.none { it.id == format.id }) {
            custom.formats = listOf(format) + custom.formats
            Cache.formats.add(format)
            Cache.formatsList.add(format)
            // The back-end keeps it among the user's custom formats, which it lists in "formats"
            FirestarterK<JSONObject>("brand/formats", body = JSONObject(gson.toJson(format)).toRequestBody()) {}
        }
        CommandEvent("cmdAddCustomFormat", number = hostActivity?.hashCode() ?: 0, obj = format, flag = group == null).post()
        dismiss()
    }
}

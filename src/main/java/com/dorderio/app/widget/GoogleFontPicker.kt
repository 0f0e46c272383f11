package com.dorderio.app.widget

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.FontPickEvent
import com.dorderio.app.utilities.Fonts
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.launchSafely
import com.solrelix.dorderio.R

/**
 * The stock (Google) font families ([Fonts.families], fetched first when none are at hand): the one
 * picked goes out as "cmdFontSelected" with a [FontPickEvent] (its name and the files of its
 * variants) and, as the event's extra, the brand kit that "argBrandKitContext" names, if any.
 */
class GoogleFontPicker : DialogScreenFragment() {

    private var families: List<FontFamily> = emptyList()

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item)
        fun fill() {
            families = synchronized(Fonts) { Fonts.families.filter { it.styleFiles.isNotEmpty() } }
            adapter.clear()
            adapter.addAll(families.map { it.familyName })
        }
        fill()
        if (families.isEmpty()) lifecycleScope.launchSafely { if (Dorderio.repository.fetchFonts()) fill() }

        val context = arguments?.getInt("argBrandKitContext", -1)?.let { BrandKitContext.entries.getOrNull(it) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.google_fonts)
            .setAdapter(adapter) { _, which ->
                val family = families[which]
                Event("cmdFontSelected", data = FontPickEvent(family.familyName, LinkedHashMap(family.styleFiles)), extra = context).send(0L)
            }
            .create()
    }
}

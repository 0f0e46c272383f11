/*
 * Is the setup dialog where the user checks project types, with an "other" checkbox and free text
 * beside it. A checkbox's position in llUserProjects is used as the UserProjectsType ordinal, in
 * both directions, so the layout order must match the enum order. Earlier answers are restored
 * from Cache under "dorderio_specific_use". Submit sends each selected type as its enumKey, with
 * the other text appended for OTHER_PROJECTS, logs each value and moves on to SETUP_FORMATS.
 */
package com.dorderio.app.fragments.tour

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.NextClickListener
import com.dorderio.app.fragments.create.CheckedChangeListener
import com.dorderio.app.fragments.create.ClickListener
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UserProjectsType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.util.enumKey
import com.dorderio.core.util.onSubmit
import com.dorderio.core.util.text
import com.dorderio.core.util.toEnumName
import com.dorderio.core.util.toastFragment
import com.dorderio.core.util.tryIgnore
import kotlinx.android.synthetic.main.dialog_setup_projects.*

class SetupProjects : SetupDialogFragment() {
    override val dialogScreen = DialogScreen.SETUP_PROJECTS
    override val startIndex = 1

    override fun setupViews(savedInstanceState: Bundle?) {
        SetupDialogHelper.setup(this)

        cbOther.setOnCheckedChangeListener(CheckedChangeListener(this, 2))

        etOther.onSubmit { submit() }

        Cache.specificUse?.get("dorderio_specific_use")?.forEach {
            // The block after tryIgnore runs only when tryIgnore's result is non-null.
            tryIgnore {
                (llUserProjects.getChildAt(UserProjectsType.valueOf(it.toEnumName()).ordinal) as android.widget.CheckBox).isChecked = true
            }?.run {
                // Not a known type: the custom text follows the OTHER_PROJECTS key
                val type = UserProjectsType.OTHER_PROJECTS
                // For a value such as enumKey + " my app", the field gets "my app" and the other
                // box is checked, while any other value is ignored.
                if (it.startsWith(type.enumKey)) {
                    etOther.setText(it.removePrefix(type.enumKey).trim().toString())
                    cbOther.isChecked = true
                }
            }
        }
    }

    override fun addDialogButtons(builder: AlertDialog.Builder) {
        builder.setPositiveButton(R.string.next, NextClickListener(10))
        builder.setNegativeButton(R.string.back, BackClickListener(this, 2))
    }

    override fun onDialogShown(d: AlertDialog) {
        SetupDialogHelper.onShown(this)

        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(ClickListener(this, 16))
    }

    fun submit() {
        // Child index i maps to UserProjectsType.values()[i], and a child that is not a CheckBox
        // would throw here.
        val types = (0 until llUserProjects.childCount).mapNotNull { i ->
            if ((llUserProjects.getChildAt(i) as android.widget.CheckBox).isChecked) UserProjectsType.values()[i]
            else null
        }

        // An empty selection only shows a toast and sends nothing.
        if (types.isEmpty())
            toastFragment(R.string.please_select_at_least_one_option)
        else if (progressMain?.visibility != View.VISIBLE) { // not already submitting
            setProgressVisibility(View.VISIBLE)

            // For OTHER_PROJECTS with the text "games", the value is enumKey + " games". With
            // empty text it is just enumKey.
            val uses = types.map {
                "${it.enumKey}${if (it == UserProjectsType.OTHER_PROJECTS) etOther.text().takeIf { it.isNotEmpty() }?.let { " $it" }.orEmpty() else ""}" }

            // Each use becomes its own "dorderio_specific_use" pair, and a failure only hides the
            // progress so the user can submit again.
            activity?.updateUserDetails(*uses.map { "dorderio_specific_use" to it }.toTypedArray(), failure = { setProgressVisibility(View.GONE); true }) {
                uses.forEach {
                    Analytics.trackEvent("dorderio_specific_use", mapOf("value" to it))
                }

                // Moves on to the formats step only after the update succeeds.
                switchDialog(DialogScreen.SETUP_FORMATS, false)
            }
        }
    }

    override val layoutResId: Int
        get() = R.layout.dialog_setup_projects
}

package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.network.FirestarterK
import com.solrelix.dorderio.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * A setup dialog that asks for some of the user's placeholder texts: it loads those that the back-end
 * holds ("user/placeholders") and hands them to [onDataLoaded]; while they load [contentView] hides,
 * and when loading fails [refreshView] shows, a tap on it loading again.
 */
abstract class SetupPlaceholders : SetupDialogFragment() {

    /** The dialog's constant. */
    open fun screen(): DialogScreen? = null

    override val screen: DialogScreen? get() = screen()

    override val layoutId: Int
        get() = when (screen()) {
            DialogScreen.SETUP_PLACEHOLDERS_CONTACT -> R.layout.dialog_setup_placeholders_contact
            else -> R.layout.dialog_setup_placeholders_company
        }

    /** The view that asks to load again. */
    abstract fun refreshView(): View?

    /** The fields, hidden while the texts load. */
    abstract val contentView: LinearLayout?

    /** Fills the fields with the user's [placeholders] (name to its texts). */
    abstract fun onDataLoaded(placeholders: Map<String, Collection<String>>)

    /** Adds the dialog's buttons; [setupButtons] calls it. */
    open fun onBuildDialog(builder: AlertDialog.Builder) {}

    override fun setupButtons(builder: AlertDialog.Builder) = onBuildDialog(builder)

    /** Called once the dialog shows, when its buttons can be reached; [setupDialog] calls it. */
    open fun onDialogCreated(d: AlertDialog) {}

    override fun setupDialog(d: AlertDialog) = onDialogCreated(d)

    /** Forgets the views found by id; runs when the view is destroyed. */
    open fun clearViewCache() {}

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        refreshView()?.setOnClickListener { loadPlaceholders() }
        loadPlaceholders()
    }

    /** Loads the user's placeholder texts, then fills the fields with them. */
    fun loadPlaceholders() {
        refreshView()?.visibility = View.GONE
        contentView?.visibility = View.GONE
        setProgressVisibility(View.VISIBLE)

        FirestarterK(lifecycleScope, "user/placeholders") { result ->
            if (view == null) return@FirestarterK
            setProgressVisibility(View.GONE)

            val json = result.result?.let { it.optJSONObject("placeholders") ?: it }
            if (!result.isSuccess || json == null) {
                refreshView()?.visibility = View.VISIBLE
                return@FirestarterK
            }

            val placeholders = json.keys().asSequence().associateWith { name ->
                when (val value = json.opt(name)) {
                    is JSONArray -> (0 until value.length()).map { value.optString(it) }
                    null, JSONObject.NULL -> emptyList()
                    else -> listOf(value.toString())
                }
            }
            contentView?.visibility = View.VISIBLE
            onDataLoaded(placeholders)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

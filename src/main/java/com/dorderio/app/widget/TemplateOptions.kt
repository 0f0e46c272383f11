/*
 * Bottom-sheet list of template actions. createItems filters TemplateAction values by the fragment
 * arguments and canManageTemplates. Items with a badge text get their own view type, layout and
 * BadgeViewHolder. A click sends an Event or starts an activity, then always dismisses the sheet.
 * The automation and edit actions reach other code only through sent Events that carry this
 * fragment's hash and id; campaignId is read lazily from the arguments.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.activity.DesktopFeaturesActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAction
import com.dorderio.app.utilities.canManageTemplates
import com.dorderio.app.utilities.tint
import com.dorderio.core.base.ColorHelper
import com.dorderio.core.base.Prefs
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.CoreUtils
import intents.ActivityLauncher

class TemplateOptions : OptionsDialogFragment<TemplateAction>() {
    companion object

    /**
     * Read from the arguments on first access and then cached; null when there are no arguments or
     * no "argCampaignId", and sent as value only in the automation events.
     */
    private val campaignId by lazy { arguments?.getString("argCampaignId") }

    override val title = "Template Options"

    /**
     * Every action gets the same icon attribute.
     */
    override fun getItemIcon(item: TemplateAction) = R.attr.iconInactive

    /**
     * Worked out when the sheet opens. AUTOMATION_ALL is listed only when "argAutomatedCollection" is
     * true, so missing arguments hide it; MANAGE is listed only when canManageTemplates() allows.
     */
    override fun createItems(): List<TemplateAction> =
        TemplateAction.values().filter {
            when (it) {
                TemplateAction.AUTOMATION_ALL -> arguments?.getBoolean("argAutomatedCollection") == true
                TemplateAction.MANAGE -> canManageTemplates()
                else -> true
            }
        }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        // Keeps the horizontal padding and sets top and bottom to 8 dp converted to pixels and
        // truncated to Int.
        recyclerView.setPadding(recyclerView.paddingLeft, ColorHelper.dp(8).toInt(), recyclerView.paddingRight, ColorHelper.dp(8).toInt())
    }

    override fun getItemLayout(viewType: Int) = if (viewType == 1) R.layout.item_option_badge else super.getItemLayout(viewType)

    /**
     * Items whose badgeText() is non-null get view type 1, which selects item_option_badge and
     * BadgeViewHolder; all other items use the base layout and holder.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].badgeText() != null) 1 else 0

    override fun onItemClick(position: Int, v: View) {
        when (val templateAction = items[position]) {
            TemplateAction.AUTOMATION, TemplateAction.AUTOMATION_ALL -> {
                val automatedCollection = templateAction == TemplateAction.AUTOMATION_ALL
                // Reads the default preferences, where an absent key counts as false, so the intro
                // command is sent until something stores true under this key.
                val addToLibrary = Prefs.sharedPreferences(null).getBoolean("prefsKeyAutoCreateIntroShown", false)

                if (!addToLibrary) {
                    // flag carries whether the whole collection is automated; number and id name the
                    // template by its position in the opener's list and its id.
                    Event(
                        "cmdShowTemplateAutomationIntro",
                        value = campaignId,
                        number = CoreUtils.fragmentHash(this),
                        flag = automatedCollection,
                        id = CoreUtils.fragmentId(this)
                    ).send(0L)
                } else {
                    // With the key true, the same payload goes to the command that starts the
                    // automation activity directly.
                    Event(
                        "cmdStartTemplateAutomationActivity",
                        value = campaignId,
                        number = CoreUtils.fragmentHash(this),
                        flag = automatedCollection,
                        id = CoreUtils.fragmentId(this)
                    ).send(0L)
                }
            }
            // EDITOR and VIEW send the same command and differ only in the flag.
            TemplateAction.VIEW, TemplateAction.EDITOR -> {
                // No campaignId is sent for viewing or editing.
                Event(
                    "cmdOpenTemplateEdit",
                    number = CoreUtils.fragmentHash(this),
                    flag = templateAction == TemplateAction.EDITOR,
                    id = CoreUtils.fragmentId(this)
                ).send(0L)
            }
            TemplateAction.MANAGE -> {
                // With no attached activity the intent stays null and nothing is started, but the
                // sheet is still dismissed below.
                val intent = activity?.let {
                    ActivityLauncher.createIntent(it, DesktopFeaturesActivity::class.java, *arrayOf<Pair<String, Any?>>("argReason" to "Manage template"))
                }
                if (intent != null) {
                    startActivity(intent)
                }
            }
            else -> {}
        }

        // Runs after every branch, including actions that have no handling.
        dismiss()
    }

    override fun createViewHolder(viewType: Int, v: View) =
        if (viewType == 1) BadgeViewHolder(v) else super.createViewHolder(viewType, v)

    inner class BadgeViewHolder(v: View) : OptionsDialogFragment<TemplateAction>.BaseViewHolder(v) {
        // The non-null assertion throws if the badge layout has no tvBadge.
        val badge = v.findViewById<TextView>(R.id.tvBadge)!!

        init {
            // Tints the badge background once per holder, at creation; skipped when no theme color
            // is found.
            ColorHelper.themeColor(badge.context)?.let {
                badge.background.tint(it.toInt(), 0, badge.context, true)
            }
        }

        override fun bind(position: Int, item: TemplateAction) {
            super.bind(position, item)

            // The !! holds because this holder is created only for view type 1, whose items have a
            // non-null badgeText().
            badge.setText(item.badgeText()!!)
        }
    }
}

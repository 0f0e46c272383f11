/*
 * RecyclerView adapter that shows advantage cards, each with an image, title and subtitle, and
 * falls back to a built-in list of six when the caller passes none. A card's text comes from a
 * string resource when one is set. Otherwise it comes from a lambda run at bind time, so counts
 * and remote config are read when a row is bound, not when the adapter is built.
 */
package com.dorderio.app.fragments.tour

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.SupportInfo
import com.dorderio.app.utilities.stockImageMillions
import com.dorderio.app.utilities.usesShutterstock
import com.dorderio.core.base.formatString
import com.dorderio.core.base.pluralString
import com.dorderio.core.base.string
import com.dorderio.core.util.inflate
import kotlin.math.max

class BusinessOnboardingAdvantagesAdapter(
    advantages: List<Advantage> = emptyList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Counts the resolved list, so an adapter built with no advantages reports six items.
     */
    override fun getItemCount(): Int = advantages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always returns an AdvantageViewHolder, so this cast holds for every
        // row.
        holder as AdvantageViewHolder
        val advantage = advantages[position]
        holder.image.setImageResource(advantage.image)
        holder.title.run {
            // When both the resource id and the provider are null, the text is set to null and the
            // view shows nothing.
            advantage.title?.let { setText(it) } ?: run { text = advantage.titleProvider?.invoke() }
        }
        holder.subtitle.run {
            advantage.subtitle?.let { setText(it) } ?: run { text = advantage.subtitleProvider?.invoke() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.item_business_advantage, false)
        return AdvantageViewHolder(view)
    }

    // Falls back to the default list when no advantages are given
    val advantages: List<Advantage> = advantages.ifEmpty {
        // These providers call SupportInfo and usesShutterstock on every bind, so a change in
        // those values appears when a row is rebound.
        listOf(
            Advantage(
                R.drawable.ic_templates_24dp,
                null,
                R.string.all_marketing_materials_are_branded_and_editable_etc,
                { formatString(R.string.use_d_custom_marketing_materials, SupportInfo.marketingMaterialCount()) },
                null
            ),

            Advantage(
                R.drawable.editor_ai_write,
                R.string.ai_text_creator_powered_by_chatgpt,
                R.string.create_everything_from_product_descriptions_to_etc,
                null,
                null
            ),

            Advantage(
                R.drawable.ic_autocreate_24dp,
                R.string.create_in_seconds_with_no_skills_required,
                R.string.use_smart_design_automation_to_etc,
                null,
                null
            ),

            Advantage(
                R.drawable.ic_images_24dp,
                null,
                null,
                { string(if (usesShutterstock())
                    R.string.access_the_worlds_largest_stock_library
                else
                    R.string.use_millions_of_stock_images)
                },
                {
                    // The image count is clamped to at least 1, so a 0 from stockImageMillions
                    // shows as 1. The video count defaults to 4 when the app config, its
                    // shutterstock object or the key is missing.
                    if (usesShutterstock())
                        formatString(
                            R.string.unlock_unlimited_access_to_d1_million_shutterstock_images_and_d2_million_videos_etc,
                            max(1, stockImageMillions(subscription = true)),
                            Dorderio.appConfig?.optJSONObject("shutterstock")?.optInt("million_videos_included_in_business", 4) ?: 4
                        )
                    else
                        string(R.string.unlimited_access_to_millions_of_professional_partner_stock_images)
                }
            ),

            Advantage(
                R.drawable.ic_group_add_24dp,
                null,
                R.string.get_more_done_in_less_time_etc,
                { pluralString(R.plurals.p_invite_d_team_members_and_collaborate, SupportInfo.teamMemberCount()) },
                null
            ),

            Advantage(
                R.drawable.ic_schedule_24dp,
                R.string.go_viral_with_social_post_scheduler,
                R.string.set_your_ads_and_scial_content_to_auto_post_etc,
                null,
                null
            )
        )
    }
}

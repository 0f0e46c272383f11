package com.dorderio.app.fragments.tour

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R

/**
 * One advantage of a business plan, as the onboarding lists it: its icon, and a title and a
 * subtitle, each a string resource or, where that is null, a text built when it is shown.
 */
class Advantage(
    @DrawableRes val image: Int,
    @StringRes val title: Int?,
    @StringRes val subtitle: Int?,
    val titleProvider: (() -> String)?,
    val subtitleProvider: (() -> String)?
)

/** The row of an [Advantage]. */
class AdvantageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.ivImage)
    val title: TextView = view.findViewById(R.id.tvTitle)
    val subtitle: TextView = view.findViewById(R.id.tvSubtitle)
}

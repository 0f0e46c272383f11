/*
 * Shows a list of picker items in a bottom sheet, laid out as a grid when spanCount is above 1 and
 * as a list otherwise. Subclasses supply items and override the open hooks to set each row's icon
 * tint, title color and icon padding. BaseViewHolder.bind reads these hooks on every bind, so a
 * recycled holder has no leftover state beyond the background it saved. Adaptive icons, when
 * enabled on API 26 and up, are split so their background layer sits behind the image view. Views
 * found by id are cached until the view is destroyed.
 */
package com.dorderio.core.fragment

import com.solrelix.dorderio.R
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import com.dorderio.core.base.attributeColor
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.iconActiveColor
import com.dorderio.core.base.iconInactiveColor
import com.dorderio.core.base.toPx
import com.dorderio.core.util.tint
import com.google.android.material.imageview.ShapeableImageView

abstract class OptionsDialogFragment<T : PickerItem> : RecyclerDialogFragment<T>() {
    /**
     * Final, so every subclass is shown as a sheet.
     */
    final override val screenType: DialogScreenFragment.Type
        get() = DialogScreenFragment.Type.SHEET

    open fun isAdaptiveIconEnabled(): Boolean = false

    /**
     * Returning 0 turns the icon tint off (see bind). Any attribute other than iconActive or
     * iconInactive is resolved through attributeColor.
     */
    @AttrRes
    open fun getItemIcon(item: T): Int = R.attr.iconActive

    /**
     * 0 leaves the title text color unchanged. Any other value lets bind recolor the title.
     */
    @ColorRes
    open fun getTintColor(): Int = 0

    /**
     * Passed through toPx and used as the icon's content padding. It is used only when adaptive
     * icons are enabled, on API 26 and up, and when the icon is a ShapeableImageView.
     */
    open fun getIconPadding(): Int = 0

    /**
     * Final, so a touch outside the sheet never dismisses it.
     */
    final override val isDismissOnTouchOutside: Boolean get() = false

    /**
     * A title string wins over a title resource. With neither of them (titleResId of 0), the title
     * view is hidden.
     */
    override fun setupTitle(args: Bundle?) {
        super.setupTitle(args)
        val title = titleText

        if (title != null) {
            (`_$_findCachedViewById`(R.id.tvTitle) as com.dorderio.dynamic.TextView?)?.text = title
        } else {
            val titleRes = titleResId

            if (titleRes != 0) {
                (`_$_findCachedViewById`(R.id.tvTitle) as com.dorderio.dynamic.TextView?)?.setText(titleRes)
            } else {
                (`_$_findCachedViewById`(R.id.tvTitle) as com.dorderio.dynamic.TextView?)?.visibility = View.GONE
            }
        }
    }

    /**
     * Follows the same spanCount rule as getLayoutResId, so grid dialogs get grid rows.
     */
    @LayoutRes
    override fun getItemLayout(viewType: Int): Int =
        if (spanCount > 1) R.layout.item_option_grid else R.layout.item_option

    override fun createViewHolder(viewType: Int, v: View): RecyclerDialogFragment<T>.DefaultHolder = BaseViewHolder(v)

    open inner class BaseViewHolder(v: View) : RecyclerDialogFragment<T>.DefaultHolder(v) {
        // Holds the icon's own background while an adaptive icon's background layer replaces it.
        // The next bind puts it back first.
        var savedBackground: Drawable? = null
        // Lazy, because icon is declared below and would not be set yet if this ran at
        // construction.
        val shapeableIcon by lazy { icon as? ShapeableImageView }
        val icon: ImageView = v.findViewById<ImageView>(R.id.ivIcon)!!
        val title: TextView = v.findViewById<TextView>(R.id.tvTitle)!!

        override fun bind(position: Int, item: T) {
            val menuIcon = getItemIcon(item)

            val tintColor = when (menuIcon) {
                0 -> 0
                R.attr.iconActive -> iconActiveColor(itemView.context)
                R.attr.iconInactive -> iconInactiveColor(itemView.context)
                else -> this@OptionsDialogFragment.attributeColor(menuIcon)
            }

            icon.tint(tintColor)

            // When a tint is set, the iconActive and iconInactive attributes still take precedence
            // over the tint resource for the title color.
            if (getTintColor() != 0)
                when (menuIcon) {
                    R.attr.iconActive -> title.setTextColor(iconActiveColor(itemView.context))
                    R.attr.iconInactive -> title.setTextColor(iconInactiveColor(itemView.context))
                    else -> title.setTextColor(colorOf(getTintColor(), title.context))
                }

            savedBackground?.let {
                icon.background = it
            }

            // A null paddingTop leaves the content padding untouched. The getIconPadding value is
            // applied on every bind, so a recycled holder loses any earlier crop padding.
            var paddingTop = if (isAdaptiveIconEnabled() && Build.VERSION.SDK_INT >= 26 && shapeableIcon != null) {
                toPx(getIconPadding()).toInt()
            } else null

            when (val resId = item.iconId) {
                null -> {
                    when (val drawable = item.icon) {
                        // Nothing is shown, so the padding is left alone
                        null -> paddingTop = null
                        else -> {
                            icon.setImageDrawable(
                                if (isAdaptiveIconEnabled() && Build.VERSION.SDK_INT >= 26 && drawable is AdaptiveIconDrawable) {
                                    // An adaptive drawable replaces the getIconPadding value with
                                    // a negative padding of 18 passed through toPx.
                                    if (shapeableIcon != null) paddingTop = -toPx(18).toInt()

                                    // The background layer goes behind the view, the foreground becomes the image
                                    savedBackground = icon.background
                                    icon.background = drawable.background
                                    drawable.foreground
                                } else {
                                    drawable
                                }
                            )
                        }
                    }
                }
                else -> {
                    // iconId takes precedence over icon. The padding computed above is still
                    // applied.
                    icon.setImageResource(resId)
                }
            }

            // The same value goes on all four sides. It is skipped when it already matches, and
            // posted so it runs after the current pass.
            paddingTop?.let { padding ->
                shapeableIcon?.let { view ->
                    if (padding != view.contentPaddingTop) view.post {
                        view.setContentPadding(padding, padding, padding, padding)
                    }
                }
            }

            // titleId wins over title. If both are null, the text from an earlier bind stays.
            item.titleId?.let { title.setText(it) } ?: item.title?.let { title.text = it }
        }
    }

    override fun getLayoutResId() = if (spanCount > 1) R.layout.dialog_options_grid else R.layout.dialog_options

    /**
     * Views by id. They are filled on first lookup and emptied in onDestroyView.
     */
    private val views = mutableMapOf<Int, View>()

    /**
     * A lookup that finds nothing, or one made with no view, returns null and caches nothing.
     */
    override fun `_$_findCachedViewById`(id: Int): View? =
        views[id] ?: view?.findViewById<View>(id)
            ?.also { views[id] = it }

    override fun _clearFindViewByIdCache() {
        views.clear()
    }

    /**
     * Final, so the cache is always cleared after super. Views from a destroyed layout are then
     * never returned for the next one.
     */
    final override fun onDestroyView() {
        super.onDestroyView()
        _clearFindViewByIdCache()
    }
}

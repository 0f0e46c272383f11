/*
 * A RelativeLayout that inflates an icon and a label, makes itself focusable and styles both from
 * three attributes: activated flag, icon resource and label text. Both constructors inflate and
 * look up the children before applyAttributes runs, because it writes to them. When a custom
 * accent color exists, the icon background shows the accent only while activated, and the icon
 * image and label share one tint list. setEnabled passes the enabled state to the children, so the
 * enabled entry of that tint list can take effect.
 */
package com.dorderio.dynamic

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.annotation.DrawableRes
import com.solrelix.dorderio.R
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.colorOnAccent
import com.dorderio.core.base.customAccentColor
import com.dorderio.core.base.primaryTextColor
import com.dorderio.core.util.inflateLayout
import com.pspdfkit.ui.LocalizedTextView

class SettingsModePickerItem : RelativeLayout {
	val icon: ImageView
	private val label: LocalizedTextView

	/**
	 * Reads attributes from the theme alone, with no AttributeSet or default style, so only
	 * theme-level values reach applyAttributes.
	 */
	constructor(context: Context) : super(context, null, R.attr.pspdf__settingsModePickerItemStyle) {
		inflateLayout(R.layout.pspdf__view_settings_mode_picker_item, true)
		icon = findViewById(R.id.pspdf__icon)
		label = findViewById(R.id.pspdf__label)

		isFocusable = true

		val a = context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsModePickerItem_Public)
		applyAttributes(a)
	}

	@JvmOverloads
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = R.attr.pspdf__settingsModePickerItemStyle) : super(context, attrs, defStyleAttr) {
		inflateLayout(R.layout.pspdf__view_settings_mode_picker_item, true)
		icon = findViewById(R.id.pspdf__icon)
		label = findViewById(R.id.pspdf__label)

		isFocusable = true

		val a = context.theme.obtainStyledAttributes(
			attrs,
			R.styleable.pspdf__SettingsModePickerItem_Public,
			defStyleAttr,
			0
		)
		applyAttributes(a)
	}

	/**
	 * Reads entries by position: 0 is the activated flag, 1 the icon resource and 2 the label
	 * text. It recycles the array at the end, so callers must not use it afterwards.
	 */
	private fun applyAttributes(a: TypedArray) {
		isActivated = a.getBoolean(0, false)

		// iconTint stays null without a custom accent, and then neither the background nor the
		// icon and label tints are changed.
		val iconTint = customAccentColor(context)?.let { accent ->
			val colorStateList = arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf())
			icon.backgroundTintList = ColorStateList(colorStateList, intArrayOf(accent, Color.TRANSPARENT))

			// The first matching state wins, so activated beats enabled and the empty set catches
			// the disabled case. For example, an item that is activated but disabled still gets
			// colorOnAccent.
			ColorStateList(
				arrayOf(
					intArrayOf(android.R.attr.state_activated),
					intArrayOf(android.R.attr.state_enabled),
					intArrayOf()
				),
				intArrayOf(
					colorOnAccent(context),
					primaryTextColor(context),
					colorOf(this, R.color.material_on_primary_disabled)
				)
			)
		}

		// -1 marks a missing icon; the icon tint is applied only when an icon is set.
		val iconRes = a.getResourceId(1, -1)
		if (iconRes != -1) {
			setIcon(iconRes)
			iconTint?.let { icon.imageTintList = it }
		}

		val labelText = a.getText(2)
		if (labelText != null) {
			label.text = labelText
			iconTint?.let { label.setTextColor(it) }
		}

		a.recycle()
	}

	/**
	 * The children need their own enabled state so their tint lists pick the enabled or disabled
	 * color.
	 */
	override fun setEnabled(enabled: Boolean) {
		icon.isEnabled = enabled
		label.isEnabled = enabled
		super.setEnabled(enabled)
	}

	fun setIcon(@DrawableRes iconRes: Int) {
		icon.setImageResource(iconRes)
	}
}

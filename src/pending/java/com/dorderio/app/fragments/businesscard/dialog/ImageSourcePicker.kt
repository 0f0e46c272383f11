/*
 * A two-column option dialog lists image sources, filtered by the QR field passed in its
 * arguments. `onCreate` reads that field into `qrViewField`, which the source filter, the row
 * labels and the click event all use. Rows for the AI source are drawn as selected with highlight
 * colours. A click logs the option to analytics, posts a command event with this dialog's instance
 * id, the option and the field, then dismisses.
 */
package com.dorderio.app.fragments.businesscard.dialog

import android.os.Bundle
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.AnalyticsParams
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canGenerateImageWithAi
import com.dorderio.app.utilities.canGenerateLogoWithAi
import com.dorderio.app.viewmodel.qrcode.QrViewField
import com.dorderio.core.base.dp
import com.dorderio.core.base.highlightColor
import com.dorderio.core.base.iconColor
import com.dorderio.core.fragment.OptionsDialogFragment
import com.dorderio.core.util.analyticsName
import com.dorderio.core.util.applyTextColor
import com.dorderio.core.util.applyTint
import com.dorderio.core.util.instanceId

class ImageSourcePicker : OptionsDialogFragment<ImageSource>() {

    private var qrViewField: QrViewField? = null

    private val title = "Image Source Picker"

    private val spanCount = 2

    override fun isAiSource(item: ImageSource) = item == ImageSource.GENERATE_WITH_AI

    override fun getItemLayout(viewType: Int) = R.layout.item_option_grid_stroke_rounded

    override fun getName() = title

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        val padding = 8.dp
        recyclerView.setPadding(padding, padding, padding, padding)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument, or one that is not a `QrViewField`, leaves this null. Then
        // AUTO_DETECT is hidden and AI uses the image flag, not the logo one.
        qrViewField = arguments?.get("argQrViewField") as? QrViewField
    }

    override fun onItemClick(v: View, position: Int) {
        val item = items[position]

        Analytics.track("Selected image option", AnalyticsParams.of("option", item.analyticsName))

        // The instance id travels as `number`, so a listener gets the option together with the
        // field it targets.
        CommandEvent("cmdExecuteAction", number = instanceId.toInt(), option = item, qrViewField = qrViewField).post()

        dismiss()
    }

    override fun getSpanCount() = spanCount

    /**
     * For example, with `AddLogoInQr` all three sources pass if `canGenerateLogoWithAi` is true.
     * With a null field, only PHOTO_PICKER passes, plus AI when `canGenerateImageWithAi` is true.
     */
    override fun getAvailableSources() = ImageSource.entries.filter {
        when (it) {
            ImageSource.PHOTO_PICKER -> true

            ImageSource.AUTO_DETECT -> when (qrViewField) {
                QrViewField.AddLogo, QrViewField.AddLogoOrPhoto, QrViewField.AddLogoInQr -> true

                else -> false
            }

            // Logo fields have their own AI generation availability
            ImageSource.GENERATE_WITH_AI -> if (qrViewField == QrViewField.AddLogo || qrViewField == QrViewField.AddLogoInQr) canGenerateLogoWithAi else canGenerateImageWithAi
        }
    }

    override fun onCreateViewHolder(v: View, viewType: Int) = ImageViewHolder(v)

    inner class ImageViewHolder(v: View) : OptionViewHolder(v) {
        // Both colours are captured when the holder is created, before any bind changes them, so a
        // recycled row can go back to its default colours.
        private val defaultTextColor = textView.textColors.defaultColor
        private val defaultTintColor = imageView.imageTintList?.defaultColor ?: v.context.iconColor()

        override fun bind(position: Int, item: ImageSource) {
            super.bind(position, item)

            // Colours are set on every bind because holders are reused across positions.
            itemView.isSelected = isAiSource(item)
            textView.text = item.label(qrViewField)
            textView.applyTextColor(if (itemView.isSelected) highlightColor(textView) else defaultTextColor)
            imageView.applyTint(if (itemView.isSelected) highlightColor(imageView) else defaultTintColor)
        }
    }
}

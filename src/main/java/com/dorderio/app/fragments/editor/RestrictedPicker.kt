/*
 * A fragment that shows a list of restricted options, either as text labels or as image
 * thumbnails, and sends a "cmdElementSelected" event when one is chosen. onCreate reads the
 * content type and the options from the arguments, and defaultItems turns the options into the
 * strings that are shown. Image view holders write each loaded drawable's intrinsic size into the
 * matching element and track unfinished loads in pendingImageLoads. A tap on a video whose size is
 * still unknown is held in selectedPosition, and the image-load callback then sends it.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.core.base.dp
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ItemListAdapter
import com.dorderio.core.util.argIndex
import com.dorderio.core.util.args
import com.dorderio.core.util.fitToGrid
import com.dorderio.core.util.getObject
import com.dorderio.core.util.withPlaceholder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class RestrictedPicker : ItemListAdapter<String>() {

    override val screen = Screen.RESTRICTED_PICKER
    var contentType = RestrictedContentType.text
    var elements = listOf<EditorElement.Option>()
    var options = listOf<String>()
    /**
     * -1 means no selection is waiting for an image load; any other value is the position to send
     * once its image has loaded.
     */
    override var selectedPosition = -1

    override val layoutId: Int
        get() = R.layout.fragment_static_list

    override fun isFullscreen() = false
    override fun isImageOrVideo() = contentType == RestrictedContentType.image || contentType == RestrictedContentType.video
    override fun getItemLayout(position: Int) = when (contentType) {
        RestrictedContentType.text -> R.layout.item_text_option
        else -> R.layout.item_image_option
    }

    /**
     * For logo and icon, an option containing '{' is parsed as JSON and its "thumb_src" value is
     * shown; other options are shown as they are.
     */
    override fun defaultItems() = when (contentType) {
        RestrictedContentType.logo, RestrictedContentType.icon -> options.map {
            when {
                it.contains('{') -> JSONObject(it).optString("thumb_src")
                else -> it
            }
        }
        else -> options
    }

    override fun onRefresh() {}

    inner class ImageOptionViewHolder(v: View) : ItemViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: String) {
            runForPosition(position) {
                // Added before the load starts so that onItemClick sees the position as pending;
                // the callback removes it whether the load succeeds or fails.
                pendingImageLoads.add(position)
                loadImage(item, image, {
                    it.withPlaceholder(R.drawable.empty_cover).fitToGrid(this, dp(8).toInt())
                }) { success ->
                    if (success) {
                        elements.getOrNull(position)?.apply {
                            val w = image.drawable.intrinsicWidth
                            val h = image.drawable.intrinsicHeight

                            // An existing Size is updated in place; otherwise a new one is made
                            // from the drawable's intrinsic dimensions.
                            size?.let {
                                it.width = w.toFloat()
                                it.height = h.toFloat()
                            } ?: run {
                                size = Size(w, h)
                            }

                            // Finishes a tap that onItemClick held back while the size was
                            // unknown.
                            if (position == selectedPosition)
                                postElementSelected(position, this)
                        }
                    } else if (position == selectedPosition) {
                        // On failure a waiting selection is still sent, with the element
                        // unchanged, so its size may still be null.
                        postElementSelected(position, elements.getOrNull(position))
                    }

                    pendingImageLoads.remove(position)
                }
            }
        }
    }

    inner class LabelViewHolder(v: View) : ItemViewHolder(v) {
        val label: TextView = v.findViewById(R.id.tvLabel)
        override fun bind(position: Int, item: String) {
            label.text = item
        }
    }

    override fun createViewHolder(viewType: Int, v: View) = when (contentType) {
        RestrictedContentType.text -> LabelViewHolder(v)
        else -> ImageOptionViewHolder(v)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        val padding = dp(4).toInt()
        recyclerView.setPadding(padding, padding, padding, padding)
        // Nothing to pick, so close the picker again
        if (options.isEmpty())
            runDelayed(100L) { close() }
    }

    /**
     * Positions whose image is still loading.
     */
    val pendingImageLoads: MutableSet<Int> = Collections.newSetFromMap(ConcurrentHashMap())

    override fun onItemClick(position: Int, v: View) {
        val element = elements.getOrNull(position)

        // A tap is held back only for a video element whose size is null while its image is still
        // loading; every other tap is sent at once and clears selectedPosition.
        val restrictedVideoStillLoading = contentType == RestrictedContentType.video
                && element != null
                && element.size == null
                && pendingImageLoads.contains(position)

        if (restrictedVideoStillLoading) {
            // Selection is posted once the image has loaded and the element's size is known
            selectedPosition = position
        } else {
            selectedPosition = -1
            postElementSelected(position, element)
        }
    }

    fun postElementSelected(position: Int, element: EditorElement.Option?) {
        close()
        // The label comes from the adapter's items, and the vector check reads the raw option
        // string.
        val label = items[position]
        // optBoolean gives false when "is_vector" is missing, so the flag is true only for a
        // non-video JSON option that sets it to true.
        val imageType = contentType != RestrictedContentType.video &&
                options[position].contains('{') &&
                JSONObject(options[position]).optBoolean("is_vector")
        Event("cmdElementSelected", label, contentType = contentType, element = element, isVectorImage = imageType).send(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument index is used as the ordinal of RestrictedContentType.
        contentType = RestrictedContentType.values()[argIndex]
        // Elements and the string array are both read under "argOptions"; if no element list is
        // found, the string array is used, and the !! throws if that is absent too.
        elements = args.getObject("argOptions", object : TypeToken<List<EditorElement.Option>>() {}) ?: elements
        options = if (elements.isNotEmpty()) {
            elements.map { it.value }
        } else {
            args.getStringArray("argOptions")!!.toList()
        }
    }

    override val spanCount: Int
        get() {
            return when (contentType) {
                RestrictedContentType.text -> 1
                // Width in pixels divided by a cell width, at least 1; for example, a phone 1080
                // pixels wide gives 1080 / 100 = 10 columns.
                RestrictedContentType.logo, RestrictedContentType.icon -> (displaySize.x / (if (isTablet) 120 else 100)).coerceAtLeast(1)
                else -> when {
                    isLargeTablet -> if (isLandscape) 9 else 6
                    isTablet -> if (isLandscape) 6 else 4
                    else -> if (isLandscape) 3 else 2
                }
            }
        }
}

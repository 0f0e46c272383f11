/*
 * Resolves the outline view's colours and drawable ids once, at construction, from one
 * styled-attributes lookup against the given context's theme. The init block reads every attribute
 * from a single TypedArray, pairs each with a fallback, then recycles it, so each instance is a
 * fixed snapshot of the theme as it was when built. Colour fields hold ARGB ints ready for
 * tinting, while drawable fields hold resource ids that still have to be loaded through a context.
 * Bookmark and navigation tab fields are exposed to Java as plain fields, and annotation and
 * document info fields through getters.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** Reads the OutlineView style attributes from the theme, falling back to default resources for each value. */
@StabilityInferred(parameters = 1)
internal class OutlineViewStyle(context: Context) {

    /** Style attributes for common UI to OutlineView. */

    @ColorInt
    @JvmField
    val backgroundColor: Int

    /**
     * A drawable id that is 0 when the style sets none, the one value here with no resource
     * fallback, so code that loads it must handle 0.
     */
    @DrawableRes
    @JvmField
    val listItemSelector: Int

    /**
     * Like every field here, it is fixed when the object is built, so picking up a later theme
     * change needs a new instance.
     */
    @ColorInt
    @JvmField
    val defaultTextColor: Int

    /** Style attributes for the bookmarks bar. */

    @ColorInt
    @JvmField
    val bookmarksBarBackgroundColor: Int

    /**
     * Holds a resolved ARGB colour, not a colour resource id, so it goes straight to tint calls
     * without ContextCompat.getColor.
     */
    @ColorInt
    @JvmField
    val bookmarksBarIconColor: Int

    /**
     * Shares the pspdf__color fallback with navigationTabIconsColorSelected and
     * documentInfoFabBackgroundColor.
     */
    @ColorInt
    @JvmField
    val bookmarksCurrentPageColor: Int

    /**
     * A resource id, not a Drawable; it still has to be loaded through a context.
     */
    @DrawableRes
    @JvmField
    val bookmarksAddIcon: Int

    /**
     * Falls back to the same pspdf__ic_edit drawable as annotationsEditIcon and
     * documentInfoFabEditIcon.
     */
    @DrawableRes
    @JvmField
    val bookmarksEditIcon: Int

    /**
     * Falls back to pspdf__ic_done, the same drawable as the annotation and document info done
     * icons.
     */
    @DrawableRes
    @JvmField
    val bookmarksDoneIcon: Int

    /** Style attributes for the bookmarks list. */

    @ColorInt
    @JvmField
    val bookmarksGroupIndicatorIconColor: Int

    /**
     * Shares the pspdf__ic_delete fallback with annotationsDeleteIcon.
     */
    @DrawableRes
    @JvmField
    val bookmarksDeleteIcon: Int

    /**
     * Falls back to Color.WHITE, whereas annotationsDeleteIconColor falls back to the
     * pspdf__color_black resource.
     */
    @ColorInt
    @JvmField
    val bookmarksDeleteIconColor: Int

    /**
     * One of only two fallbacks taken from framework Color constants rather than library
     * resources.
     */
    @ColorInt
    @JvmField
    val bookmarksDeleteBackgroundColor: Int

    /**
     * Falls back to the same pspdf__ic_drag_handle drawable as annotationsDragHandleIcon.
     */
    @DrawableRes
    @JvmField
    val bookmarksDragHandleIcon: Int

    @ColorInt
    @JvmField
    val bookmarksDragHandleIconColor: Int

    /** Style attributes for the annotations bar. */

    @ColorInt
    val annotationsBarBackgroundColor: Int

    @ColorInt
    val annotationsBarIconColor: Int

    @DrawableRes
    val annotationsDeleteIcon: Int

    /**
     * Falls back to the pspdf__color_black resource, unlike the white fallback of
     * bookmarksDeleteIconColor.
     */
    @ColorInt
    val annotationsDeleteIconColor: Int

    @DrawableRes
    val annotationsEditIcon: Int

    @DrawableRes
    val annotationsDoneIcon: Int

    @DrawableRes
    val annotationsDragHandleIcon: Int

    /**
     * Falls back to the pspdf__color_black resource, the same as bookmarksDragHandleIconColor.
     */
    @ColorInt
    val annotationsDragHandleIconColor: Int

    /** Style attributes for the navigation tab bar. */

    @DrawableRes
    @JvmField
    val navigationTabOutlineIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabBookmarksIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabAnnotationsIcon: Int

    /**
     * Its fallback, pspdf__file_icon_paperclip, comes from outside the pspdf__ic_outline_view_
     * drawables used by the other tab icons.
     */
    @DrawableRes
    @JvmField
    val navigationTabEmbeddedFilesIcon: Int

    @DrawableRes
    @JvmField
    val navigationTabDocumentInfoIcon: Int

    /**
     * Stored as a separate int from navigationTabIconsColorSelected rather than as a
     * ColorStateList, so the caller chooses one per tab state.
     */
    @ColorInt
    @JvmField
    val navigationTabIconsColor: Int

    /**
     * Falls back to pspdf__color, while the unselected colour falls back to pspdf__color_gray.
     */
    @ColorInt
    @JvmField
    val navigationTabIconsColorSelected: Int

    @ColorInt
    @JvmField
    val navigationTabBackgroundColor: Int

    /**
     * Style attributes for the document info.
     */

    @ColorInt
    val documentInfoGroupTitleTextColor: Int

    @ColorInt
    val documentInfoItemTitleTextColor: Int

    @ColorInt
    val documentInfoItemValueTextColor: Int

    @ColorInt
    val documentInfoItemValueHintTextColor: Int

    /**
     * Shares the pspdf__color_gray fallback with navigationTabIconsColor.
     */
    @ColorInt
    val documentInfoGroupIconColor: Int

    @DrawableRes
    val documentInfoContentIcon: Int

    @DrawableRes
    val documentInfoChangesIcon: Int

    @DrawableRes
    val documentInfoSizeIcon: Int

    /**
     * Falls back to pspdf__color and pairs with documentInfoFabIconColor, which falls back to
     * pspdf__color_white.
     */
    @ColorInt
    val documentInfoFabBackgroundColor: Int

    @ColorInt
    val documentInfoFabIconColor: Int

    /**
     * Falls back to the same drawable as the bookmark and annotation edit icons.
     */
    @DrawableRes
    val documentInfoFabEditIcon: Int

    @DrawableRes
    val documentInfoFabDoneIcon: Int

    /**
     * Every val above is assigned exactly once in this block, and Kotlin requires each to be
     * definitely assigned before it ends, so a new field also needs a read here.
     */
    init {
        // Because the AttributeSet is null, values come from the style named by the theme's
        // pspdf__outlineViewStyle attribute, or from PSPDFKit_OutlineView when the theme does not
        // set that attribute.
        val attrs = context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__OutlineView,
            R.attr.pspdf__outlineViewStyle,
            R.style.PSPDFKit_OutlineView,
        )

        // getColor returns the fallback only when the resolved style has no value for the
        // attribute; the ContextCompat.getColor argument is still evaluated on every call.
        backgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        // Passing 0 as the default makes an unset selector read as 0 instead of a drawable id.
        listItemSelector = attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0)
        defaultTextColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        bookmarksBarBackgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        bookmarksBarIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )
        // For example, if the theme's style omits bookmarksCurrentPageColor, the field takes the
        // colour of the pspdf__color resource from the context.
        bookmarksCurrentPageColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksCurrentPageColor,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )
        // getResourceId returns the fallback drawable id when the attribute is absent or does not
        // hold a resource reference.
        bookmarksAddIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon, R.drawable.pspdf__ic_add)
        bookmarksEditIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon, R.drawable.pspdf__ic_edit)
        bookmarksDoneIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon, R.drawable.pspdf__ic_done)

        bookmarksGroupIndicatorIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksGroupIndicatorIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )
        bookmarksDeleteIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIcon,
            R.drawable.pspdf__ic_delete,
        )
        // Framework constant used directly, with no context lookup.
        bookmarksDeleteIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIconColor,
            Color.WHITE,
        )
        bookmarksDeleteBackgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteBackgroundColor,
            Color.RED,
        )
        bookmarksDragHandleIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle,
        )
        bookmarksDragHandleIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        annotationsBarBackgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        annotationsBarIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )
        // The edit and done icons are assigned before the delete icon, unlike the declaration
        // order; the order has no effect because each read is independent.
        annotationsEditIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsEditIcon, R.drawable.pspdf__ic_edit)
        annotationsDoneIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDoneIcon, R.drawable.pspdf__ic_done)

        annotationsDeleteIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIcon, R.drawable.pspdf__ic_delete)
        annotationsDeleteIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )
        annotationsDragHandleIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle,
        )
        annotationsDragHandleIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black),
        )

        // The navigation tab icons all fall back to library drawables, so none of them can be 0.
        navigationTabOutlineIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabOutlineIcon,
            R.drawable.pspdf__ic_outline_view_outline,
        )
        navigationTabBookmarksIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBookmarksIcon,
            R.drawable.pspdf__ic_outline_view_bookmarks,
        )
        navigationTabAnnotationsIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabAnnotationsIcon,
            R.drawable.pspdf__ic_outline_view_annotations,
        )
        navigationTabEmbeddedFilesIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabEmbeddedFilesIcon,
            R.drawable.pspdf__file_icon_paperclip,
        )
        navigationTabDocumentInfoIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabDocumentInfoIcon,
            R.drawable.pspdf__ic_outline_view_information,
        )
        // Unselected tab icons fall back to the pspdf__color_gray resource.
        navigationTabIconsColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray),
        )
        navigationTabIconsColorSelected = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )
        navigationTabBackgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
        // The document info text colours fall back to their own dedicated colour resources instead
        // of the shared black and white ones.
        documentInfoGroupTitleTextColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color),
        )

        documentInfoItemTitleTextColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color),
        )

        documentInfoItemValueTextColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color),
        )

        documentInfoItemValueHintTextColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueHintTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_hint_text_color),
        )

        documentInfoGroupIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray),
        )

        documentInfoContentIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoContentIcon,
            R.drawable.pspdf__ic_outline,
        )
        documentInfoChangesIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoChangesIcon,
            R.drawable.pspdf__ic_info,
        )
        documentInfoSizeIcon = attrs.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoSizeIcon,
            R.drawable.pspdf__ic_size,
        )

        // The floating button background falls back to the same pspdf__color as the selected tab
        // icon.
        documentInfoFabBackgroundColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color),
        )

        documentInfoFabIconColor = attrs.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )

        documentInfoFabEditIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabEditIcon, R.drawable.pspdf__ic_edit)

        documentInfoFabDoneIcon =
            attrs.getResourceId(R.styleable.pspdf__OutlineView_pspdf__documentInfoFabDoneIcon, R.drawable.pspdf__ic_done)

        // Returns the TypedArray to the framework, so it must follow the last read, because the
        // array must not be used once recycled.
        attrs.recycle()
    }
}

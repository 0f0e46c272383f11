package com.dorderio.app.fragments.editor

import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import org.json.JSONArray
import org.json.JSONObject

/** The online text banners: stickers that hold a text, added as text stickers. */
class TextBannerPicker : OnlineElementPicker() {

    override val screen: Screen = Screen.TEXT_BANNER_PICKER

    override val elementType: ElementType
        get() = ElementType.textSticker

    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> =
        super.parseElements(jaData, joResult, isDataWrapped).onEach { it.type = ElementType.textSticker }
}

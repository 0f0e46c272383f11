package com.dorderio.app.fragments.library

import com.dorderio.app.Screen
import com.dorderio.app.model.VideoAsset
import org.json.JSONObject

/** The brand kit's videos, to pick from. */
class BrandKitVideos : BrandKitMediaPicker<VideoAsset>("video") {

    override val screen = Screen.BRAND_KIT_VIDEOS

    override fun parse(jo: JSONObject) = VideoAsset(jo)
}

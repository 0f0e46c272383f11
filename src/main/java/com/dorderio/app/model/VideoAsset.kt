package com.dorderio.app.model

import org.json.JSONObject

/**
 * A video of a brand kit or library.
 */
class VideoAsset(jo: JSONObject = JSONObject()) : MediaElement(jo)

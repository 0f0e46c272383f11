package com.dorderio.app.model

import org.json.JSONObject

/**
 * An icon of a brand kit or library.
 */
class IconAsset(jo: JSONObject = JSONObject()) : MediaElement(jo)

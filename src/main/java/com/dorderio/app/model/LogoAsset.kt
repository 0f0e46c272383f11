package com.dorderio.app.model

import org.json.JSONObject

/**
 * A logo of a brand kit or library.
 */
class LogoAsset(jo: JSONObject = JSONObject()) : MediaElement(jo)

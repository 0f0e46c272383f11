package com.dorderio.app.model

import org.json.JSONObject

/**
 * An image of a brand kit or library.
 */
class BrandKitImage(jo: JSONObject = JSONObject()) : MediaElement(jo)

package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import y.RestrictedItem

/**
 * Gson type token for reading a single RestrictedItem.
 */
class TemplateTypeToken : TypeToken<RestrictedItem>()

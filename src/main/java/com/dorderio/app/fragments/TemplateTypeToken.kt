/*
 * Subclassing Gson's TypeToken keeps the RestrictedTemplate type at runtime for toObject parsing.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import com.dorderio.app.model.RestrictedTemplate as RestrictedItem

class TemplateTypeToken : TypeToken<RestrictedItem>()

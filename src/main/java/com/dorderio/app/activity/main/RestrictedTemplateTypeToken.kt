package com.dorderio.app.activity.main

import com.dorderio.app.model.RestrictedTemplate
import com.google.gson.reflect.TypeToken

/** Lets the JSON helpers decode a [RestrictedTemplate] through Gson. */
class RestrictedTemplateTypeToken : TypeToken<RestrictedTemplate>()

/*
 * Gson type token capturing LayoutFormat, imported here as ProjectFormat, for generic
 * deserialization.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken
import com.dorderio.app.model.LayoutFormat as ProjectFormat

class TemplateListToken : TypeToken<ProjectFormat>()

/*
 * Gson type token for PrintOrder, passed to getObject to read bundle arguments.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.PrintOrder
import com.google.gson.reflect.TypeToken

class OrderTypeToken : TypeToken<PrintOrder>()

package com.dorderio.app.utilities

import com.dorderio.app.model.UnitFilter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// What the format lists show: the unit filter, the saved order of each section's formats, the
// sections and formats that the user unticked, and the account checks that decide whether the
// unit filter row is offered. The account checks read the account as the back-end last sent it
// (see AccountPlan.kt) and answer "no" when nothing is stored.

private const val KEY_UNIT_FILTER = "prefsKeyUnitFilter"
private const val KEY_FORMAT_ORDER = "prefsKeyFormatOrder_"
private const val KEY_UNSELECTED_FORMATS = "prefsKeyUnselectedFormats"

private val accountFeatureSet: JSONObject? get() = storedAccount?.optJSONObject("features")

/** The country the user gave for his account; null when none is stored. */
val savedCountry: String? get() = storedAccount?.optString("country")?.takeIf { it.isNotEmpty() }

/** True while ordering prints is switched on. */
val printEnabled: Boolean get() = isPrintEnabled()

/** True when the user's account may order prints. */
val hasPrintAccess: Boolean get() = accountFeatureSet.isPrintOrderAllowed()

@get:JvmName("enterpriseUser")
val isEnterpriseUser: Boolean get() = isEnterprise()

@get:JvmName("businessUser")
val isBusinessUser: Boolean get() = isBusiness()

/** True when the user's account offers the unit filter on the format lists. */
val showUnitFilter: Boolean get() = accountFeatureSet.hasFlag("unit_filter")

/** True when the user's account hides the unit filter, whatever else offers it. */
val isUnitFilterHidden: Boolean get() = accountFeatureSet.hasFlag("hide_unit_filter")

/** True when the unit filter keeps to its units even where only pixel formats would remain. */
val isUnitFilterStrict: Boolean get() = accountFeatureSet.hasFlag("strict_unit_filter")

/** The unit filter that the format lists use, as the user last picked it; [UnitFilter.AUTO] before that. */
var currentUnitFilter: UnitFilter
    get() = userPrefs.getString(KEY_UNIT_FILTER, null)
        ?.let { name -> UnitFilter.values().firstOrNull { it.name == name } } ?: UnitFilter.AUTO
    set(value) = userPrefs.edit().putString(KEY_UNIT_FILTER, value.name).apply()

/** The ids of the formats of section [sectionId] in the order the user gave them; empty before that. */
fun savedFormatOrder(sectionId: String): List<String> {
    val json = userPrefs.getString(KEY_FORMAT_ORDER + sectionId, null) ?: return emptyList()
    return try {
        JSONArray(json).let { array -> (0 until array.length()).map { array.getString(it) } }
    } catch (e: JSONException) {
        emptyList()
    }
}

/** Keeps [formatIds] as the order of the formats of section [sectionId]. */
fun saveFormatOrder(sectionId: String, formatIds: List<String>) =
    userPrefs.edit().putString(KEY_FORMAT_ORDER + sectionId, JSONArray(formatIds).toString()).apply()

/** The ids of the sections and formats that the user unticked in the format order; empty before that. */
var unselectedFormats: Set<String>
    get() = userPrefs.getStringSet(KEY_UNSELECTED_FORMATS, null) ?: emptySet()
    set(value) = userPrefs.edit().putStringSet(KEY_UNSELECTED_FORMATS, value).apply()

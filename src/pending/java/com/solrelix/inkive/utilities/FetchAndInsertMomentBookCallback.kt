/*
 * Builds a project from a fetched record, stores it in an ObjectRef shared with the caller, and
 * inserts it through pagePinger.
 */
package com.solrelix.inkive.utilities

import com.solrelix.inkive.model.AGProject
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class FetchAndInsertMomentBookCallback(private val pagePinger: PagePinger,
                                       private val agProject: Ref.ObjectRef<AGProject?>): ((JSONObject?) -> Unit) {
    override fun invoke(fetchInkiveResult: JSONObject?) {

        // A null result, or one without an id, leaves the ref unchanged and inserts nothing.
        if (fetchInkiveResult?.has("id") == true) {
            val rolesArray = fetchInkiveResult.getJSONArray("roles-admins")
            // Falls back to the first role when no role belongs to the creator
            var creatorRole = rolesArray.getJSONObject(0)
            // With roles whose user_id is 7 and 9 and a creator of 9, the second role is chosen;
            // an empty roles array throws earlier, at index 0.
            for (roleIndex in 0..(rolesArray.length() - 1)) {
                if (rolesArray.getJSONObject(roleIndex).getString("user_id") == fetchInkiveResult.getString("creator")) {
                    creatorRole = rolesArray.getJSONObject(roleIndex)
                    break
                }
            }
            agProject.element = AppUtils.createProject(fetchInkiveResult, creatorRole)
            pagePinger.insertProject(agProject.element!!)
        }
    }
}

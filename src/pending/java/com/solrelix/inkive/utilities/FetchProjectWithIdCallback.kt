/*
 * Builds a project from a fetched record and stores it in an ObjectRef shared with the caller.
 */
package com.solrelix.inkive.utilities

import com.solrelix.inkive.model.AGProject
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class FetchProjectWithIdCallback(private val pagePinger: PagePinger,
                                          private val agProject: Ref.ObjectRef<AGProject?>): ((JSONObject?) -> Unit) {
    override fun invoke(fetchProjectResult: JSONObject?) {

        // A null result, or one without an id, leaves the ref unchanged.
        if (fetchProjectResult?.has("id") == true) {
            val rolesArray = fetchProjectResult.getJSONArray("roles-admins")
            // Falls back to the first role when no role belongs to the creator
            var creatorRole = rolesArray.getJSONObject(0)
            // The first role whose user_id matches the creator wins, so later matches are ignored;
            // an empty roles array throws at index 0.
            for (roleIndex in 0..(rolesArray.length() - 1)) {
                if (rolesArray.getJSONObject(roleIndex).getString("user_id") == fetchProjectResult.getString("creator")) {
                    creatorRole = rolesArray.getJSONObject(roleIndex)
                    break
                }
            }
            agProject.element = AppUtils.createProject(fetchProjectResult, creatorRole)
        }
    }
}

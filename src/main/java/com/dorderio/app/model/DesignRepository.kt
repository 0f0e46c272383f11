package com.dorderio.app.model

import com.dorderio.app.ApiUrls
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The user's designs: read from the back-end through [remote] and kept in the cached project
 * lists ([Cache.projects], under [KEY_DESIGNS]).
 */
@Singleton
class DesignRepository @Inject constructor() {
    /** The back-end's designs ("brand/designs"). */
    class Remote {
        /** The design [id] with its pages; null when it could not be read. */
        suspend fun fetchProject(id: String): Project? = withContext(ioDispatcher) {
            FirestarterK.execute(Project::class, null, ApiUrls.baseUrl, "brand/designs/$id", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false).first
        }

        /** The user's designs; null when they could not be read. */
        suspend fun fetchProjects(): List<Project>? = withContext(ioDispatcher) {
            val (array, _) = FirestarterK.execute(JSONArray::class, null, ApiUrls.baseUrl, "brand/designs", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
            array?.let { (0 until it.length()).mapNotNull { i -> it.optJSONObject(i)?.let { o -> gson.fromJson(o.toString(), Project::class.java) } } }
        }
    }

    val remote = Remote()

    /** Reads the user's designs again into the cached list; false when they could not be read. */
    suspend fun refresh(): Boolean {
        val projects = remote.fetchProjects() ?: return false
        Cache.projects[KEY_DESIGNS] = projects.toMutableList()
        return true
    }

    companion object {
        /** The key of the user's designs in [Cache.projects]. */
        const val KEY_DESIGNS = "designs"
    }
}

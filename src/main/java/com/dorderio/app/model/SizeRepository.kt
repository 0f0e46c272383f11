package com.dorderio.app.model

import com.dorderio.app.ApiUrls
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.google.gson.annotations.SerializedName
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** A unit that page sizes are given in: its [id] ("mm", "in", "px") and its [name]. */
data class SizeUnit(val id: String = "", val name: String = "")

/** A standard page size (A4, Letter, ...): [width] by [height] in [unit]. */
class StandardSize(
    val id: String = "",
    val name: String? = null,
    val width: Float = 0f,
    val height: Float = 0f,
    val unit: String = "px",
    val multiplier: Float? = null
) {
    val size: Size get() = Size(width, height)

    /** The name to show: the name, else the id. */
    fun name(): String = name ?: id
}

/** A group of standard sizes, such as paper or screen sizes. */
class SizeSection(
    val id: String = "",
    @SerializedName("name") val title: String? = null,
    val sizes: List<StandardSize> = emptyList()
) {
    fun name(): String = title ?: id
}

/**
 * The standard page sizes from the back-end ("sizes": their units, their sections and the sizes of
 * the formats), kept once fetched.
 */
@Singleton
class SizeRepository @Inject constructor() {
    private class Answer(
        val units: List<SizeUnit>? = null,
        val categories: List<SizeSection>? = null,
        @SerializedName("format_sizes") val formatSizes: List<StandardSize>? = null
    )

    @Volatile
    private var answer: Answer? = null

    val units: List<SizeUnit> get() = answer?.units.orEmpty()

    val categories: List<SizeSection> get() = answer?.categories.orEmpty()

    /** The sections that the size pickers list. */
    val sections: List<SizeSection> get() = categories

    /** Every standard size of every section. */
    val standardSizes: List<StandardSize> get() = categories.flatMap { it.sizes }

    /** The sizes of the formats. */
    val formatSizes: List<StandardSize> get() = answer?.formatSizes.orEmpty()

    /** The standard sizes by their unit. */
    val sizes: Map<String, List<Size>> get() = standardSizes.groupBy({ it.unit }, { it.size })

    /** Fetches the sizes and keeps them when they came; the answer's body is null when they did not. */
    suspend fun fetchSizes(): ApiResult<JSONObject?> {
        val (json, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "sizes", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = false, doubleTimeouts = false)
        }
        val parsed = if (json == null || status / 100 != 2) null
        else runCatching { gson.fromJson(json.toString(), Answer::class.java) }.getOrNull()
        if (parsed != null) answer = parsed
        return ApiResult(if (parsed != null) json else null, status)
    }

    /** As [fetchSizes]; whether the sizes are at hand afterwards. */
    suspend fun loadStandardSizes(): LoadResult {
        val result = fetchSizes()
        return LoadResult(result.isSuccess && answer != null, result.status)
    }
}

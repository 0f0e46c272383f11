/*
 * Serializable holder for a single URL string, with a fixed serial name.
 */
package gallavex.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.dorderio.multiplatform.data.gallaVex.model.GenerationResponse")
data class GenerationResponse(
    val url: String,
)

/*
 * Serializable request built around a prompt; size and style may be null, while format and type
 * fall back to set defaults.
 */
package gallavex.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.dorderio.multiplatform.data.gallaVex.model.ImageGenerationRequest")
data class ImageGenerationRequest(
    val prompt: String,
    val size: String? = null,
    val style: String? = null,
    val format: String = "s3_url",
    val type: String = "image",
)

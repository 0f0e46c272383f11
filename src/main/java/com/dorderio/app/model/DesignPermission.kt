package com.dorderio.app.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * A person's access to a design: the user (or, before the user has an account, the e-mail address)
 * and the [role] given, as "shared".
 */
class DesignPermission(
    @SerializedName("user_id") val userId: Long? = null,
    val email: String? = null,
    val role: String = ""
) {
    var id: Long = 0L

    /** The permission as the back-end takes it. */
    fun toJson(): JSONObject = JSONObject().apply {
        if (id != 0L) put("id", id)
        userId?.let { put("user_id", it) }
        email?.let { put("email", it) }
        put("role", role)
    }

    override fun equals(other: Any?) = other is DesignPermission && other.id == id && other.userId == userId && other.email == email

    override fun hashCode() = (id.hashCode() * 31 + userId.hashCode()) * 31 + email.hashCode()
}

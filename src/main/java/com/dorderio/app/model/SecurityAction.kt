package com.dorderio.app.model

import androidx.annotation.StringRes
import com.dorderio.app.network.ConfigRepository
import com.dorderio.core.base.string
import com.solrelix.dorderio.R

/**
 * The security tools of the PDF screens. Which of them are offered, and which are free, the
 * "pdf_security" part of the app's configuration says ("enabled" and "free" lists of their
 * lower-case names); without it every tool is offered and none is free.
 */
enum class SecurityAction(@StringRes override val titleId: Int) : ListItem {
    REMOVE_PASSWORD(R.string.remove_password),
    SET_PASSWORD(R.string.set_password),
    SECURE(R.string.secure_pdf),
    REDACT(R.string.redact_text);

    /** The tool's name as the user sees it. */
    val displayName: String get() = string(titleId)

    /** Whether the tool takes a protection off the file rather than adding one. */
    val isRemoveAction: Boolean get() = this == REMOVE_PASSWORD

    /** Whether the app offers this tool. */
    val isEnabled: Boolean get() = listed("enabled") ?: true

    /** Whether this tool may be used without PDF security access. */
    val isFree: Boolean get() = listed("free") ?: false

    override val sortIndex: Int get() = ordinal

    override val titleRes: Int get() = titleId

    private fun listed(key: String): Boolean? {
        val list = ConfigRepository.stored()?.optJSONObject("pdf_security")?.optJSONArray(key) ?: return null
        return (0 until list.length()).any { list.optString(it) == name.lowercase() }
    }

    companion object {
        /** The tools that the app offers, in their order. */
        fun all(): List<SecurityAction> = values().filter { it.isEnabled }
    }
}

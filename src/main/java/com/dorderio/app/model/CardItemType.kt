package com.dorderio.app.model

/**
 * The kinds of contact detail on a digital business card.
 */
enum class CardItemType {
    HEADLINE,
    JOB_TITLE,
    DEPARTMENT,
    COMPANY,
    COMPANY_WEBSITE,
    EMAIL,
    PHONE,
    ADDRESS,
    LINK;

    /**
     * [value] as a link that opens it: a mail to an e-mail address, a call to a phone number, a web
     * page for a website or link (https:// is added when no scheme is given). Null for the kinds
     * that open nothing, and for an empty value.
     */
    fun toLink(value: String): CardLink? {
        val text = value.trim()
        if (text.isEmpty()) return null

        return when (this) {
            EMAIL -> CardLink(text, "mailto:$text")
            PHONE -> CardLink(text, "tel:" + text.filter { it.isDigit() || it == '+' })
            COMPANY_WEBSITE, LINK -> CardLink(text, if (text.contains("://")) text else "https://$text")
            else -> null
        }
    }

    /** True for the kinds shown as links in a card's row of social links. */
    val isSocial: Boolean get() = this == LINK

    /** The icon of a social link of this kind; 0 for the other kinds. */
    val iconRes: Int get() = if (isSocial) com.solrelix.dorderio.R.drawable.ic_card_link else 0
}

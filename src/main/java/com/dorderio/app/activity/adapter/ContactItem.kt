package com.dorderio.app.activity.adapter

/**
 * A person in the followers, following and team-picker lists: [image] is the profile picture's
 * URL, [iconRes] a drawable shown instead when set. [status] is the row's follow or pick state:
 * 90 follow requested, 91 followed, 92 not followed; 95 and 96 can be picked, 97 is picked already.
 */
class ContactItem(
    @JvmField var image: String?,
    @JvmField var status: Int,
    @JvmField var name: String,
    @JvmField var id: String,
    @JvmField var email: String,
    @JvmField var iconRes: Int
)

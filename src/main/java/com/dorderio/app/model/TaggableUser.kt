package com.dorderio.app.model

/**
 * A user that can be tagged in a moment; [selected] while the user is picked in the tag list.
 * Users are the same when their ids are, and sort by name, ignoring case.
 */
class TaggableUser(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val imageUrl: String
) : Comparable<TaggableUser> {
    @JvmField
    var selected: Boolean = false

    override fun compareTo(other: TaggableUser): Int = name.compareTo(other.name, ignoreCase = true)

    override fun equals(other: Any?) = other is TaggableUser && other.id == id

    override fun hashCode() = id.hashCode()
}

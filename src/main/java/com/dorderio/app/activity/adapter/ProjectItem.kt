package com.dorderio.app.activity.adapter

/** A project of the app server's feed, as the share screen lists it for choosing where a photo goes. */
class ProjectItem(
    @JvmField val scrapbookUrlKey: String,
    @JvmField val ownerId: String,
    @JvmField val albumId: String,
    @JvmField val projectId: String,
    @JvmField val projectName: String,
    @JvmField val securityVal: Int,
    @JvmField val numStars: Int,
    @JvmField val numComments: Int,
    @JvmField val author: String,
    @JvmField val authorPicture: String,
    @JvmField val likedByMe: Boolean,
    @JvmField val isMine: Boolean,
    @JvmField val userId: String?,
    @JvmField val comments: List<String>
)

package com.dorderio.app.utilities

import com.dorderio.app.model.Media

/** The file extension of [media] without its dot, as "jpg". */
fun fileExtension(media: Media): String = media.ext.removePrefix(".")

package com.dorderio.app.utilities

import com.dorderio.core.base.fromHtml

/** This text with its HTML markup (bold, links, line breaks, ...) turned into styles. */
fun String.toStyledText(): CharSequence = fromHtml(this)

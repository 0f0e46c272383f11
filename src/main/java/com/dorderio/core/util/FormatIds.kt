package com.dorderio.core.util

/** The readable name of the format id [id]: its words, split at "_" and "-", each capitalised ("business_card" gives "Business Card"). */
fun formatIdToName(id: String): String =
    id.split('_', '-').filter { it.isNotEmpty() }.joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }

package com.dorderio.app.model

/** A row of a template list that shows [ad], the [index]th of the ads placed in the list. */
class OurAdItem(val index: Int, val ad: Ad) : ListItem

package typefaces

/** A bundled font: its resource id, the family it belongs to and its style within it ("Regular", "Bold Italic", ...). */
data class FontResource(val resId: Int, val fontFamily: String, val fontStyle: String)

package com.solrelix.inkive.fragments.editor

import com.solrelix.inkive.model.AgElement

/**
 * Selection handler that does nothing with the chosen shape element.
 */
internal val ShapeSelectionIgnorer = { _: AgElement ->

}

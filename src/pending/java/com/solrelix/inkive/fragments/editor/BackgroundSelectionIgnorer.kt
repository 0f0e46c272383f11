/*
 * A function taking an AgElement that does nothing and returns Unit.
 */
package com.solrelix.inkive.fragments.editor

import com.solrelix.inkive.model.AgElement

internal val BackgroundSelectionIgnorer = { _: AgElement ->

}

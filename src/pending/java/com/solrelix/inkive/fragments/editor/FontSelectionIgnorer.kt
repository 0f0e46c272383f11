/*
 * A function taking a FontFamily that does nothing and returns Unit.
 */
package com.solrelix.inkive.fragments.editor

import com.solrelix.inkive.model.FontFamily

internal val FontSelectionIgnorer = { _: FontFamily ->

}

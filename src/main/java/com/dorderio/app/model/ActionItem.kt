package com.dorderio.app.model

/** An action of the editor's action bar: the same as [ElementAction], under the name the bar's listeners use. */
typealias ActionItem = ElementAction

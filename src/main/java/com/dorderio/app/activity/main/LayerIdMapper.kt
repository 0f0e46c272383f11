/*
 * Function object that returns an editor element's id as an untyped value.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal object LayerIdMapper : (EditorElement) -> Any? {

    override fun invoke(layer: EditorElement): Any? = layer.id
}

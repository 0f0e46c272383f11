/*
 * Function object that returns an editor element's id, the same mapping as LayerIdMapper.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal object PreparedIdMapper : (EditorElement) -> Any? {

    override fun invoke(layer: EditorElement): Any? = layer.id
}

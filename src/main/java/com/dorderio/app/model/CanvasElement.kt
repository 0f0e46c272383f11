/*
 * Gives EditorElement a second name; both names refer to one type.
 */
package com.dorderio.app.model

typealias CanvasElement = EditorElement

/*
 * Callback for SetUpEditorEventListeners4 that receives the page number from withCurrentPage and
 * passes it to setCurrentPage on the parent's activity.
 */
package com.solrelix.inkive.activity.main

import kotlin.jvm.functions.Function1

internal class SetUpEditorEventListeners4Lambda1(private val parent: SetUpEditorEventListeners4) : Function1<Int, Unit> {
	override fun invoke(currentPage: Int) {
		parent.activity.setCurrentPage(currentPage)
	}
}

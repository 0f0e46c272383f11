/*
 * No-argument callback that contacts support about a saving_issue, attaching an exception built
 * from the error text.
 */
package com.dorderio.app.activity.main


internal class SavingIssueExceptionAction(
    private val activity: DesignEditorActivity,
    private val error: String?
) : Function0<Unit> {

    override fun invoke() {
        EditorActivity.contactSupport(activity, "saving_issue", Exception("Editor exception: $error"))
    }
}

/*
 * Only sets the activity's template loaded flag and ignores all three arguments.
 */
package com.dorderio.app.activity.main

internal class TemplateLoadedFlagSetter(val activity: DesignEditorActivity) : Function3<Boolean, Int, String?, Unit> {
    override fun invoke(someChange: Boolean, someInt: Int, designId: String?) {
        activity.templateLoaded = true
    }
}

/*
 * Takes the project chosen in the project picker and applies the template with it, reusing the
 * picker's listener fragment, layout format and params.
 */
package com.solrelix.inkive.fragments

import com.solrelix.inkive.activity.main.PageOrderActivity
import com.solrelix.inkive.model.AGProject
import com.solrelix.inkive.singleton.ActivityTracker

internal class ApplyWithProjectCallback(val picker: OpenProjectPickerCallback) : (AGProject?) -> Unit {
    override fun invoke(project: AGProject?) {
        // layoutFormat!! throws if no format is set; the nullable cast yields null when the
        // tracked activity reference is empty, but throws if another activity type is current.
        picker.listener.fragment.applyTemplate(project, picker.listener.fragment.layoutFormat!!, picker.params, ActivityTracker.currentActivityRef().get() as PageOrderActivity?)
    }
}

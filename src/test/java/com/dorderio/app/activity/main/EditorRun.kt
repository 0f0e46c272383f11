package com.dorderio.app.activity.main

import android.content.Intent
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.utilities.defaultPrefs
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A signed-in run with the design editor open on the backend replacement's page. The web view runs
 * no script: the test plays the page through the editor's bridge and reads what it sent.
 */
abstract class EditorRun : SignedInRun() {

    @Before
    fun editorPage() {
        defaultPrefs.edit().putString("api_web_url", baseUrl + "web/").commit()
    }

    /** The editors that the test opened: each is closed after it, so that no other hears the next test's commands. */
    val editors = mutableListOf<ActivityController<DesignEditorActivity>>()

    @After
    fun closeEditors() = editors.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /** Starts the editor that [intent] opens. */
    fun start(intent: Intent): ActivityController<DesignEditorActivity> =
        Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup().also { editors += it }

    /** Opens the first design of My projects and lets the page report itself loaded. */
    fun openEditor(): DesignEditorActivity {
        val main = main()
        main.bottomTabs.getTabAt(main.tabs.indexOf(BottomTab.PROJECTS))!!.select()
        val list = find(main, UserProjects::class.java) { it.recyclerView.findViewHolderForAdapterPosition(it.headerCount()) != null }
        list.recyclerView.findViewHolderForAdapterPosition(list.headerCount())!!.itemView.performClick()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val editor = start(shadowOf(main).nextStartedActivity).get()
        editor.page().onEvent("editorLoaded", """{"book_id": "201"}""", null, null)
        idleUntil { editor.project?.pages?.isNotEmpty() == true && editor.isEditorReady }
        return editor
    }

    fun DesignEditorActivity.page() = shadowOf(webView).getJavascriptInterface("Android") as EditorJsBridge

    /** The command that the editor sent to its page last. */
    fun DesignEditorActivity.lastCommand() = shadowOf(webView).lastEvaluatedJavascript.orEmpty()
}

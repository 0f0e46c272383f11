package com.dorderio.app.fragments

import android.view.DragEvent
import android.view.View
import com.dorderio.app.BottomTab
import com.dorderio.app.SignedInRun
import com.dorderio.app.model.Project
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** Moving a project into a folder of the folders row above My projects, by dragging it there. */
@RunWith(RobolectricTestRunner::class)
class ProjectFoldersTest : SignedInRun() {

    /** A drag event of [action] at ([x], [y]) on the list, carrying [state] as the drag's local state. */
    private fun dragEvent(action: Int, x: Float, y: Float, state: Any?): DragEvent {
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxByOrNull { it.parameterCount }!!
        obtain.isAccessible = true
        val args = obtain.parameterTypes.map {
            when (it) {
                Int::class.javaPrimitiveType -> 0
                Float::class.javaPrimitiveType -> 0f
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }.toTypedArray()
        val event = obtain.invoke(null, *args) as DragEvent
        ReflectionHelpers.setField(event, "mAction", action)
        ReflectionHelpers.setField(event, "mX", x)
        ReflectionHelpers.setField(event, "mY", y)
        ReflectionHelpers.setField(event, "mLocalState", state)
        return event
    }

    @Test
    fun aProjectDraggedOntoAFolderMovesIntoIt() {
        val main = main()
        main.selectTab(BottomTab.PROJECTS)
        val projects = find(main, UserProjects::class.java) { list -> list.items.any { (it as? Project)?.designId == "201" } }
        val project = projects.items.first { (it as? Project)?.designId == "201" } as Project
        // The folders row above the projects shows the user's folders.
        val folders = find(main, ProjectFolders::class.java) { it.items.isNotEmpty() && it.recyclerView.childCount > 0 }
        assertTrue(folders.parentFragment === projects)
        val list = projects.recyclerView
        val folderRow = folders.recyclerView.getChildAt(folders.items.indexOfFirst { it.id == 11L })
        var x = folderRow.width / 2f
        var y = folderRow.height / 2f
        var v: View = folderRow
        while (v !== list) {
            x += v.left
            y += v.top
            v = v.parent as View
        }
        val listener = ReflectionHelpers.getField<Any>(ReflectionHelpers.callInstanceMethod<Any>(list, "getListenerInfo"), "mOnDragListener") as View.OnDragListener
        // The project is picked up from its row, carried over the folder and dropped there.
        listener.onDrag(list, dragEvent(DragEvent.ACTION_DRAG_STARTED, 0f, 0f, project))
        listener.onDrag(list, dragEvent(DragEvent.ACTION_DRAG_LOCATION, x, y, project))
        listener.onDrag(list, dragEvent(DragEvent.ACTION_DROP, x, y, project))
        assertTrue(idleUntil { stored("brand/companies/0/designs/201").contains("\"folder\":11") })
        assertTrue(idleUntil { project !in projects.items })
        assertFalse(project.folderId == 0L)
    }
}

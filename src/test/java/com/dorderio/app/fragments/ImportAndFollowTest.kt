package com.dorderio.app.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Button
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.network.PdfImportService
import org.json.JSONObject
import org.robolectric.Robolectric
import com.dorderio.app.model.Event
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.pdfFolder
import java.io.File
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Screen
import com.dorderio.app.SignedInRun
import com.dorderio.core.util.putArgs
import com.solrelix.dorderio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs of the screens that came in with issue 12's second part, met where a user meets them. */
@RunWith(RobolectricTestRunner::class)
class ImportAndFollowTest : SignedInRun() {

    @Test
    fun aPendingFollowRequestIsTakenBackAfterTheUserConfirms() {
        val main = main()
        val friend = Screen.FRIEND_PROJECTS.create()
        putArgs(friend, "item" to "2000", "argInt" to 2)
        main.replaceScreen(friend, R.id.container)
        val screen = find(main, FriendProjects::class.java) { it.view != null }
        idleUntil { screen.isIdle() }
        screen.followStatus = 2
        screen.requireView().findViewById<View>(R.id.bProfileAction).performClick()
        var dialog: AlertDialog? = null
        assertTrue(idleUntil { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true })
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(idleUntil { screen.followStatus == 1 })
        assertTrue(stored("friends/remove").contains("2000"))
    }

    @Test
    fun pdfsPickedToMergeAreCopiedIntoTheAppAndMergedInTheirOrder() {
        val main = main()
        main.replaceScreen(Screen.CONVERT.create(), R.id.container)
        val convert = find(main, ConvertFiles::class.java) { it.view != null }
        convert.requestFileForConversion(PdfConvertService.Action.MERGE_PDF)
        val picked = listOf("first.pdf", "second.pdf").map { name ->
            Uri.fromFile(File(context.cacheDir, name).apply { writeText("%PDF-1.4 $name") })
        }
        Event("cmdFilesSelected", id = convert.hashCode(), data = picked).send(0L)
        var merge: Intent? = null
        assertTrue(idleUntil {
            merge = generateSequence { shadowOf(main.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfMergeService::class.java.name }
            merge != null
        })
        val paths = merge!!.getStringArrayExtra(PdfMergeService.EXTRA_PATHS)!!.map { File(it) }
        assertEquals(listOf("first.pdf", "second.pdf"), paths.map { it.name })
        assertTrue(paths.all { it.exists() && it.parentFile == pdfFolder(context) })
    }

    @Test
    fun aPickedPdfIsImportedAsADesignThatThenOpensInTheEditor() {
        val main = main()
        main.replaceScreen(Screen.IMPORT_PDF.create(), R.id.container)
        val screen = find(main, ImportPdf::class.java) { it.view != null }
        val pdf = Uri.fromFile(File(context.cacheDir, "menu.pdf").apply { writeText("%PDF-1.4 menu") })
        Event("cmdFileSelected", id = screen.hashCode(), data = pdf).send(0L)
        var import: Intent? = null
        assertTrue(idleUntil {
            import = generateSequence { shadowOf(main.application).nextStartedService }
                .firstOrNull { it.component?.className == PdfImportService::class.java.name }
            import != null
        })
        // Robolectric records a started service without running it: it runs here as Android would run it.
        Robolectric.buildService(PdfImportService::class.java, import).create().startCommand(0, 1)
        var editor: Intent? = null
        assertTrue(idleUntil {
            editor = shadowOf(main).nextStartedActivity?.takeIf { it.component?.className == DesignEditorActivity::class.java.name }
            editor != null
        })
        val designs = JSONObject(stored("brand/companies/0/designs")).getJSONArray("data")
        val design = (0 until designs.length()).map { designs.getJSONObject(it) }.single { it.getString("title") == "menu" }
        assertEquals(design.getString("id"), editor!!.getStringExtra("argProjectId"))
        assertEquals(context.getString(R.string.edit), screen.requireView().findViewById<Button>(R.id.bAction).text)
    }
}

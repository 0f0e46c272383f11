package com.dorderio.app.activity.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorderio.app.ApiUrls
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.gson
import com.dorderio.core.util.withArguments
import dagger.hilt.android.AndroidEntryPoint
import de.greenrobot.event.EventBus
import java.io.File

/**
 * Lets the user pick a format to create a design in: shows the format selection screen with the intent's extras as its arguments.
 * A picked format opens its templates, as a format picked in the Create tab does; with an image handed over
 * ([RedirectTarget.RedirectParams] under [RedirectTarget.KEY_PARAMS]) it starts a blank design of that format with the image.
 */
@AndroidEntryPoint(ContainerActivity::class)
class FormatSelectionActivity : Hilt_FormatSelectionActivity() {
    override val startScreen get() = Screen.FORMAT_SELECTION

    private val image get() = intent.getSerializableExtra(RedirectTarget.KEY_PARAMS) as? RedirectTarget.RedirectParams

    /** The image of the design that was started, until its page has loaded. */
    private var designImage: RedirectTarget.RedirectParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEventMainThread(event: CommandEvent) {
        val format = event.data as? LayoutFormat
        if (event.command == "cmdFormatSelected" && event.number == hashCode() && format != null) {
            if (image == null) showFragment(Screen.TEMPLATES.create().withArguments("argLayoutFormat" to gson.toJson(format)), true)
            else startActivity(Intent(this, DesignEditorActivity::class.java).putExtra("argUrlString",
                "${ApiUrls.webUrl}editor/create?d=dorderio&clean=true&width=${format.width}&height=${format.height}&unit=${format.unit}")).also { designImage = image }
        }
        // The new design's page is loaded: the image goes on it as a photo picked in the editor
        if (event.command == "cmdWebViewLoaded") designImage?.let {
            val uri = Uri.fromFile(File(it.path)).toString()
            CommandEvent("cmdMediaSelected", media = Media(Media.typeLocalUrl).apply { url = uri; fileUrl = uri }, flow = MediaPickingFlow.EDITOR_IMAGE).post()
            finish()
        }
    }
}

package com.dorderio.app.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.utilities.downloadFolder
import com.dorderio.app.viewmodel.qrcode.QrViewMode
import com.dorderio.app.viewmodel.qrcode.QrViewModel
import com.dorderio.app.viewmodel.qrcode.QrViewState
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Makes a QR code of a link or of text: the tabs pick what it holds, the code shows as it is typed,
 * and the button saves it as a picture in the downloads folder.
 */
@AndroidEntryPoint(ScreenFragment::class)
class QrCode : Hilt_QrCode() {
    override val screen = Screen.QR_CODE

    override val layoutId: Int get() = R.layout.fragment_qr_code

    private val qrViewModel by viewModels<QrViewModel>()

    fun viewModel(): QrViewModel = qrViewModel

    fun tabLayout(): TabLayout = requireView().findViewById(R.id.tlQrMode)

    fun proButton(): MaterialButton = requireView().findViewById(R.id.bSaveQr)

    /** The state last shown; null before the first. */
    var currentState: QrViewState? = null

    /** The loads that the screen waits for before it hides its progress, by name. */
    val jobs = HashMap<String, Job>()

    /** Hides the progress shown while the screen loads. */
    val loader = Closeable { view?.findViewById<View>(R.id.pbQrLoading)?.visibility = View.GONE }

    override fun setUpViews(savedInstanceState: Bundle?) {
        val tabs = tabLayout()
        tabs.addTab(tabs.newTab().setText(R.string.qr_link))
        tabs.addTab(tabs.newTab().setText(R.string.qr_text))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = qrViewModel.setMode(if (tab.position == 0) QrViewMode.QrLink else QrViewMode.QrText)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val input = requireView().findViewById<EditText>(R.id.etQrContent)
        input.doAfterTextChanged { jobs["code"] = qrViewModel.setContent(it?.toString().orEmpty()) }
        proButton().setOnClickListener { save() }
        jobs["code"] = qrViewModel.setContent(input.text.toString())
        viewLifecycleOwner.lifecycleScope.launch {
            awaitJobsThenCloseLoader()
            qrViewModel.state.collect { state ->
                if (view == null) return@collect
                renderState(state)
                currentState = state
                requireView().findViewById<ImageView>(R.id.ivQrCode).setImageBitmap(state.code)
            }
        }
    }

    /** Saves the code shown as a PNG picture in the downloads folder. */
    private fun save() {
        val state = currentState ?: return
        val code = state.code ?: return
        val context = context ?: return
        lifecycleScope.launch {
            val file = File(context.downloadFolder(), "qr_code_${state.content.hashCode().toUInt()}.png")
            val saved = withContext(Dispatchers.IO) {
                runCatching { file.outputStream().use { code.compress(Bitmap.CompressFormat.PNG, 100, it) } }.getOrDefault(false)
            }
            toast(context, if (saved) R.string.qr_code_saved else R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
        }
    }
}

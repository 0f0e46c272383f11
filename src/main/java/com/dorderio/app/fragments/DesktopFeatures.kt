/*
 * Shows the company's web domain, built from its subdomain and the host of the server base URL,
 * and copies it to the clipboard when it is tapped. Both the back and the got-it buttons close the
 * screen, and the seat management section is shown only when canManageSeats allows it.
 */
package com.dorderio.app.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.ServerUrls
import com.dorderio.app.utilities.canManageSeats
import com.dorderio.app.utilities.currentCompany
import com.dorderio.core.fragment.ScreenFragment

class DesktopFeatures : ScreenFragment() {

    override val screen = Screen.DESKTOP_FEATURES
    override val layoutId = R.layout.fragment_desktop_features

    private val domain by lazy {
        val subdomain = currentCompany()?.subdomain ?: return@lazy ""

        val apiUrl = ServerUrls.baseUrl()
        val host = apiUrl.substringAfter("//", apiUrl)

        "$subdomain.${host.substringBefore("/", host)}"
    }

    override fun onCreateView(state: Bundle?) {
        view?.findViewById<TextView?>(R.id.bDomain)?.run {
            text = domain
            // The domain is both the clip label and its text; nothing is copied if the service is
            // not a ClipboardManager.
            setOnClickListener {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                    ?.setPrimaryClip(ClipData.newPlainText(domain, domain))
            }
        }

        view?.findViewById<View?>(R.id.bGotIt)?.setOnClickListener { close() }
        view?.findViewById<View?>(R.id.bBack)?.setOnClickListener { close() }

        if (canManageSeats())
            view?.findViewById<View?>(R.id.llManageSeats)?.visibility = View.VISIBLE
    }
}

/*
 * Shows the back-end's "apps" page, its base URL plus "apps", in a web view under the more-apps
 * title.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.ApiUrls
import com.solrelix.dorderio.R

/** The maker's other apps, as the back-end's "apps" page lists them. */
class MoreAppsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_apps)
        title = getString(R.string.more_apps_title)
        // With !! a layout that lacks wvMoreApps fails here.
        findViewById<WebView>(R.id.wvMoreApps)!!.loadUrl(ApiUrls.baseUrl + "apps")
    }
}

package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.solrelix.dorderio.R

/** Tells the user that what he opened needs a newer app, and takes him to the app's store page. */
class PleaseUpdateActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_please_update)
        findViewById<Button>(R.id.bUpdate)!!.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            finish()
        }
    }
}

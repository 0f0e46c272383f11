package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.core.activity.ContainerActivity

/** A container whose screen the user may skip: the toolbar's up button closes it. */
open class SkippableContainerActivity : ContainerActivity() {
    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}

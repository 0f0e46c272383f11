package com.solrelix.inkive.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.solrelix.dorderio.R

// Shows the pick template layout with the action bar hidden.
class PickTemplateActivity: AppCompatActivity()  {

    private val logTag = PickTemplateActivity::class.java.simpleName;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        // The layout is set directly as activity content; no fragment transaction is done.
        setContentView(R.layout.pick_template_fragment);

        //hide actionbar
        var actionBar = supportActionBar;
        // supportActionBar is null when the theme has no action bar.
        if(actionBar != null) actionBar.hide();
    }
}

package com.solrelix.inkive.activity

import android.app.Fragment
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.solrelix.dorderio.R
import com.solrelix.inkive.fragments.PickTemplateFlowType
import com.solrelix.inkive.fragments.create.PickTemplateFragment

// Hosts PickTemplateFragment in the page order flow.

class PickFormatActivity: AppCompatActivity()  {

    private val logTag = PickFormatActivity::class.java.simpleName;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_format_activity);

        //hide actionbar
        var actionBar = supportActionBar;
        if(actionBar != null) actionBar.hide();

        // Platform fragment manager, not the support one, because PickTemplateFragment is added as
        // an android.app.Fragment.
        val fm = fragmentManager;
        // After recreation the fragment is restored by the fragment manager; only its flow type needs setting again.
        val restored = fm.findFragmentByTag("PickTemplateFragmentTag") as? PickTemplateFragment;
        if (restored != null) {
            restored.flowType = PickTemplateFlowType.pickTemplatePageOrderFlow;
            return;
        }
        val ft = fm.beginTransaction();

        //add PickTemplateFragment
        val fragment = PickTemplateFragment();
        // Set before the transaction so the fragment already has its flow type when it attaches.
        fragment.flowType = PickTemplateFlowType.pickTemplatePageOrderFlow;
        ft.add(R.id.flFragmentContainer, fragment as Fragment, "PickTemplateFragmentTag");
        // The fragment is not in the container until the queued transaction runs, so a tag lookup
        // straight after commit finds nothing.
        ft.commit() //non-sync !
    }
}

package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.PlaceholderTemplate
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.availableCredit
import com.dorderio.core.base.gson
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * Offers to unlock a premium template ("argTemplate", as JSON) with the user's credit: it shows the
 * credit that the template takes ("argRequiredCredit") and the credit that the user has. Using it
 * tells the template list that opened the screen (its hash code under "item") to load the template,
 * at the page "index" with the preview "argPreviewUrl"; without enough credit, the credit offer is
 * shown instead.
 */
class AvailableCreditActivity : AppCompatActivity() {
    private val requiredCredit: Int get() = intent.getIntExtra("argRequiredCredit", 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_credit)

        findViewById<TextView>(R.id.tvRequiredCredit).text = getString(R.string.this_template_takes_d_credits, requiredCredit)
        findViewById<Button>(R.id.bBuyCredit).setOnClickListener {
            startActivity(Intent(this, CreditOfferActivity::class.java).putExtra("argReason", "Use credit on template"))
        }
        findViewById<Button>(R.id.bUseCredit).setOnClickListener { useCredit() }
    }

    override fun onResume() {
        super.onResume()
        // The balance may have grown in the credit offer.
        val available = availableCredit()
        findViewById<TextView>(R.id.tvAvailableCredit).text = getString(R.string.you_have_d_credits, available)
        findViewById<Button>(R.id.bUseCredit).isEnabled = available >= requiredCredit
    }

    private fun useCredit() {
        val template = template()
        Analytics.logEvent("Use credit on template", mapOf("credit" to requiredCredit))
        Event(
            "cmdUseCreditOnTemplate",
            number = intent.getIntExtra("item", 0),
            item = template,
            data = if (intent.hasExtra("index")) intent.getIntExtra("index", 0) else null,
            text = intent.getStringExtra("argPreviewUrl")
        ).send(0L)
        finish()
    }

    /** The template passed in: a restricted one when its JSON lists pages, else a plain one; null when unreadable. */
    private fun template(): ListItem? {
        val json = intent.getStringExtra("argTemplate") ?: return null
        return try {
            if (JSONObject(json).has("pages")) gson.fromJson(json, RestrictedTemplate::class.java)
            else gson.fromJson(json, PlaceholderTemplate::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

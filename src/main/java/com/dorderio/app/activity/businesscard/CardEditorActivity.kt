/*
 * Fills the fields from the card on first creation only, so after a restore the views keep what
 * was typed. Save builds a PATCH body from the fields and the card's other details. The request
 * runs on the IO dispatcher inside the activity's lifecycle scope. Any non-2xx status only shows a
 * toast and leaves the screen open for another try.
 */
package com.dorderio.app.activity.businesscard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.CardItemType
import com.dorderio.app.model.DigitalCard
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.toast
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Edits a digital card ("argCardDetails"): its name and contact details. Saving sends them to the
 * card in the back-end and answers [Activity.RESULT_OK] with "argRefresh", so that the cards are
 * loaded anew.
 */
@AndroidEntryPoint(ToolbarActivity::class)
class CardEditorActivity : Hilt_CardEditorActivity() {
    /** The detail kinds that the editor's fields hold, by field. */
    private val fields = listOf(
        R.id.etJobTitle to CardItemType.JOB_TITLE,
        R.id.etCompany to CardItemType.COMPANY,
        R.id.etEmail to CardItemType.EMAIL,
        R.id.etPhone to CardItemType.PHONE,
        R.id.etWebsite to CardItemType.COMPANY_WEBSITE
    )

    override fun getLayoutResource() = R.layout.activity_card_editor

    override fun createView(savedInstanceState: Bundle?) {
        super.createView(savedInstanceState)
        // Without a card in the intent there is nothing to edit: the screen closes at once and no
        // save listener is set.
        val card = intent.getSerializableExtra("argCardDetails") as? DigitalCard ?: return finish()
        if (savedInstanceState == null) {
            findViewById<EditText>(R.id.etName).setText(card.name)
            fields.forEach { (id, type) -> findViewById<EditText>(id).setText(card.fieldValue(type)) }
        }
        findViewById<TextView>(R.id.bSave).setOnClickListener { save(card) }
    }

    /** Sends the fields to [card] in the back-end; the details of kinds that the editor doesn't show stay. */
    private fun save(card: DigitalCard) {
        val items = JSONArray()
        // An item whose type is null keeps only its value, because JSONObject.put with a null
        // value leaves the "type" key out.
        card.cardItems.orEmpty().filter { item -> fields.none { it.second == item.type } }
            .forEach { items.put(JSONObject().put("type", it.type?.name).put("value", it.value)) }
        // Every item of a kind that has a field was dropped above, and at most one is added back
        // per field. Two EMAIL items and a blank email field therefore end with no EMAIL item at
        // all.
        fields.forEach { (id, type) ->
            val value = findViewById<EditText>(id).text.toString().trim()
            if (value.isNotEmpty()) items.put(JSONObject().put("type", type.name).put("value", value))
        }
        // The name is trimmed but sent even when empty.
        val body = JSONObject().put("name", findViewById<EditText>(R.id.etName).text.toString().trim()).put("card_items", items)
        lifecycleScope.launch {
            val (_, status) = withContext(ioDispatcher) {
                FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, "brand/companies/$companyId/cards/${card.id}", MethodType.PATCH,
                    body.toRequestBody(), doNotAppendCredentials = false, parseErrorResponse = true, doubleTimeouts = false)
            }
            // Integer division takes every 2xx code: 200 and 204 both give 2, while 404 gives 4.
            if (status / 100 == 2) {
                setResult(Activity.RESULT_OK, Intent().putExtra("argRefresh", true))
                finish()
            } else toast(this@CardEditorActivity, R.string.something_went_wrong)
        }
    }
}

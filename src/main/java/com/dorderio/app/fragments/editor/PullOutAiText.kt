/*
 * Runs one AI writing round trip: the button sends the typed prompt, and the reply's texts replace
 * the list. The button stays disabled from the request until its callback runs. A tap on a text
 * sends exactly one command, chosen by whether an "item" argument exists, and then the screen
 * closes.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.solrelix.dorderio.R
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.AppConfig
import com.dorderio.app.utilities.jsonBody
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ViewIdDelegate
import org.json.JSONObject
import java.util.UUID

/**
 * AI write: texts that the backend writes from the user's prompt ("ai/write"); a tapped text goes
 * to the brand kit that opened the screen ("cmdElementSelected" with its "item") or, in the editor,
 * into the selected text ("cmdTextChanged").
 */
class PullOutAiText : RecyclerScreenFragment<String>() {
    override val screen: Screen
        get() = Screen.PULL_OUT_AI_TEXT

    private val promptView: EditText? by ViewIdDelegate<EditText>(this, R.id.etPrompt, true)
    private val generateButton: Button? by ViewIdDelegate<Button>(this, R.id.bGenerate, true)

    override fun layoutId() = R.layout.fragment_pull_out_ai_text

    override fun getItemLayout(viewType: Int) = android.R.layout.simple_list_item_1

    override fun createViewHolder(v: View, viewType: Int) = TextViewHolder(v)

    override fun setUpViews(savedInstanceState: Bundle?) {
        super.setUpViews(savedInstanceState)

        // The hint names the AI brand from the app config.
        promptView?.hint = getString(R.string.generate_text_with_s_ai, AppConfig.aiBrandName)
        generateButton?.setOnClickListener { write(promptView?.text?.toString().orEmpty()) }
    }

    private fun write(prompt: String) {
        // A blank prompt sends nothing and leaves the button enabled.
        if (prompt.isBlank()) return
        // This blocks a second request while one is pending; the response callback enables the
        // button again.
        generateButton?.isEnabled = false
        // With org.json, putting a null value leaves the key out, so "reason" is sent only when
        // the argument exists.
        val body = JSONObject().put("prompt", prompt).put("reason", arguments?.getString("argReason"))
        FirestarterK<JSONObject>(this, "ai/write", jsonBody(body)) { response ->
            generateButton?.isEnabled = true
            val texts = response.data?.optJSONArray("texts")
            // A reply without "texts" shows an empty list; for example, ["a","b"] shows two rows.
            showItems(texts?.let { array -> (0 until array.length()).map { array.optString(it) } }.orEmpty())
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val text = items[position]
        val item = arguments?.getString("item")
        if (item != null) {
            // An absent or negative value means no brand kit context; any other value is used as
            // an ordinal.
            val context = arguments?.getInt("argBrandKitContext", -1)?.takeIf { it >= 0 }?.let { BrandKitContext.values()[it] }
            // Each selected text becomes a new text element with a random id.
            val element = EditorElement(UUID.randomUUID().toString(), ElementType.text).also { it.text = text }
            CommandEvent("cmdElementSelected", data = item, brandKitContext = context, obj = element).send(0L)
        } else {
            CommandEvent("cmdTextChanged", text).send(0L)
        }
        // The screen closes after either command.
        close()
    }

    inner class TextViewHolder(v: View) : ItemViewHolder(v) {
        private val label = v.findViewById<TextView>(android.R.id.text1)!!

        override fun bind(position: Int, item: String) {
            label.text = item
        }
    }
}

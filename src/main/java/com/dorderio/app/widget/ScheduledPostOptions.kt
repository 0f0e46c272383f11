/*
 * Shows a dialog list of actions for one scheduled post, rebuilt from a JSON string passed in the
 * arguments under "item". onCreate must set the post first, because fetchItems filters Action
 * values by each action's condition on that post. Tapping a row sends a cmdExecuteAction
 * CommandEvent carrying the chosen action and the post, then closes the dialog.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import com.dorderio.app.ErrorLogger
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.ScheduledPost
import com.dorderio.core.base.dp
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.DialogRecyclerScreenFragment
import com.dorderio.core.util.ViewColorUtils
import com.dorderio.core.util.logException
import com.dorderio.core.util.reportException
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException

class ScheduledPostOptions : DialogRecyclerScreenFragment<Action>() {

    override val name = "Scheduled Post Options"

    /**
     * Set only when the JSON parses. If parsing fails it stays unset, and the first read in
     * fetchItems throws.
     */
    private lateinit var post: ListItem

    class ScheduledPostTypeToken : TypeToken<ScheduledPost>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        ViewColorUtils.setPaddingVertical(recyclerView, dp(8))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // The type passed to Gson comes from ScheduledPost, while the result is typed as
            // ListItem.
            val typeToken = ScheduledPostTypeToken()
            getString("item")?.let { json ->
                val type = typeToken.type
                val item: ListItem? = try {
                    gson.fromJson<ListItem>(json, type)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // Only a JsonSyntaxException whose message mentions "duplicate key" gets a
                    // second try. The JSON is read into a generic value, written back out with
                    // toJsonString, and that output is parsed as the post. Any other failure is
                    // reported and leaves the item null.
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        ErrorLogger.logWarning("Duplicate JSON key, falling back to remove duplicates and retry", e)
                        try {
                            gson.fromJson(json, object : TypeToken<Any>() {})?.let {
                                gson.fromJson<ListItem>(it.toJsonString(), type)
                            }
                        } catch (e1: CancellationException) {
                            throw e1
                        } catch (e1: Throwable) {
                            reportException(Exception("Extra $type cannot be deserialized from $json", e1))
                            null
                        }
                    } else {
                        reportException(Exception("Extra $type cannot be deserialized from $json", e))
                        null
                    }
                }
                // A null item leaves post unset, so fetchItems fails and its catch path runs.
                item?.let { post = it }
            }
        }
    }

    override fun onItemClick(v: View, position: Int) {
        val action = items[position]

        CommandEvent(
            command = "cmdExecuteAction",
            obj = action,
            item = post
        ).send()

        dismiss()
    }

    /**
     * An empty list is returned after logging and dismissing when filtering throws, including when
     * post was never set.
     */
    override fun fetchItems(): List<Action> =
        try {
            Action.values().filter { it.condition(post) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logException(Log.ERROR, e)
            dismiss()
            emptyList()
        }
}

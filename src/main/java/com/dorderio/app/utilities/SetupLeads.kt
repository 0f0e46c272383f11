package com.dorderio.app.utilities

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiResult
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import org.json.JSONObject

/**
 * Sends the contact details [details] (field to value: "company_email", "company_phone_number") that
 * the user left in the account setup to the back-end ("user/leads"), so that the sales team can
 * reach the company, then calls [onSuccess]. On failure [onError] is called, and an error message is
 * shown unless it answers true (handled).
 */
fun FragmentActivity.postSetupLead(
    vararg details: Pair<String, String?>,
    onError: ((ApiResult<JSONObject>) -> Boolean)? = null,
    onSuccess: (() -> Unit)? = null
) {
    val body = JSONObject().put("lead", JSONObject().apply {
        for ((field, value) in details) put(field, value.orEmpty())
    })

    FirestarterK(lifecycleScope, "user/leads", body.toRequestBody(), methodType = MethodType.POST) { result ->
        if (result.isSuccess)
            onSuccess?.invoke()
        else if (onError?.invoke(result) != true)
            showError(this)
    }
}

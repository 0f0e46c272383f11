/*
 * Onboarding screen that collects a company name, website and phone number, prefills them from
 * cached user details and, on commit, sends them through updateUserDetails. A text watcher keeps
 * the phone field '+'-prefixed, commit uses the progress view as a busy flag, and findViewCached
 * memoizes lookups until _clearFindViewByIdCache empties the cache.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.DorderioIds
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.updateUserDetails
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.afterTextChanged
import com.dorderio.core.util.textString
import com.dorderio.core.view.TextInputEditText
import java.util.LinkedHashMap

class BrandKitCompanyDetails : ScreenFragment(), ListSerializer {
    val viewCache = LinkedHashMap<Int, View>()

    override val screen = Screen.BRAND_KIT_DETAILS

    override val layoutId = R.layout.fragment_brand_kit_details

    override fun setUpViews(savedInstanceState: Bundle?) {
        val etPhoneNumber = findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText

        // The number always starts with '+', never with "+0", and no '0' or '1' follows "+1"
        etPhoneNumber.afterTextChanged { text ->
            if (!text.startsWith('+'))
                // Typing '5' into an empty field gives "+5", and a field that is cleared becomes
                // "+" again.
                text.insert(0, "+")
            else if (text.startsWith("+0"))
                // For example, "+05" becomes "+5" because the zero at index 1 is removed.
                text.delete(1, 2)
            else if (text.startsWith("+10") || text.startsWith("+11"))
                // For example, "+105" becomes "+15" because the character at index 2 is removed.
                text.delete(2, 3)
        }

        // Prefill runs after the watcher is attached. Each field takes the first value under its
        // key or stays empty, and the phone falls back to the "phone" entry.
        Cache.userDetails?.let { data ->
            (findViewCached(DorderioIds.etCompanyName) as TextInputEditText).setText(data["company_name"]?.firstOrNull() ?: "")
            (findViewCached(DorderioIds.etWebsiteUrl) as TextInputEditText).setText(data["company_website"]?.firstOrNull() ?: "")
            (findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText).setText(data["company_phone_number"]?.firstOrNull() ?: data["phone"]?.firstOrNull() ?: "")
        }
    }

    override fun commit(andDo: () -> Unit) {
        // A visible progress view means a request is in flight, so repeated taps are ignored. If
        // the view is not found, this check passes.
        if (findViewCached(DorderioIds.progressMain)?.visibility == View.VISIBLE)
            return

        setProgressVisibility(View.VISIBLE)

        val name: String = (findViewCached(DorderioIds.etCompanyName) as TextInputEditText).textString
        val website: String = (findViewCached(DorderioIds.etWebsiteUrl) as TextInputEditText).textString
        var phoneNumber: String = (findViewCached(DorderioIds.etPhoneNumber) as TextInputEditText).textString

        // A bare "+" is what the watcher leaves in an empty field, so it is sent as no number.
        if (phoneNumber == "+")
            phoneNumber = ""

        activity?.updateUserDetails(
            *arrayOf(
                "company_name" to name,
                "company_website" to website,
                "company_phone_number" to phoneNumber
            ),
            onResponse = { _ ->
                setProgressVisibility(View.GONE)
                true
            },
            onSuccess = {
                if (name.isNotEmpty())
                    Analytics.track("company_name", true, true)

                if (website.isNotEmpty())
                    Analytics.track("company_website", true, true)

                if (phoneNumber.isNotEmpty())
                    Analytics.track("company_phone_number", true, true)

                andDo()
            }
        )
    }

    /**
     * Returns the cached view, or looks it up in the fragment's root view and caches it. A missing
     * root or id returns null without caching, so later calls try the lookup again.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun _clearFindViewByIdCache() {
        viewCache.clear()
    }
}

/*
 * Abstract base for account-setup screens that joins ScreenFragment with AccountSetupScreen2,
 * routing reason and onEventMainThread explicitly to the interface's defaults and returning itself
 * as the fragment. It stays active until deactivate is called.
 */
package com.dorderio.app.fragments.tour

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Event
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.findToolbarActivity
import java.util.LinkedHashMap

abstract class AccountSetupScreen : ScreenFragment(), AccountSetupScreen2 {

    // Views looked up by id, kept until the cache is cleared
    val pendingResults = LinkedHashMap<Int, View>()

    /**
     * Lazy, so the interface default is evaluated once, on first access, and then reused.
     */
    override val reason: String by lazy { super<AccountSetupScreen2>.reason }

    override fun getToolbarActivity(): ToolbarActivity? = findToolbarActivity()

    override val fragment: Fragment get() = this

    override var active: Boolean = true

    override fun onEventMainThread(event: Event) = super<AccountSetupScreen2>.onEventMainThread(event)

    override fun onSetupStart() {}

    override fun deactivate() {
        active = false
    }

    override fun _clearFindViewByIdCache() {
        pendingResults.clear()
    }
}

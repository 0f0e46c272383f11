package com.dorderio.app.utilities

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Cache
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.util.launchSafely
import kotlinx.coroutines.CoroutineScope

/** The scope of a fetch started from [context]: its lifecycle's, else the app's. */
private fun scopeOf(context: Context?): CoroutineScope =
    (context as? LifecycleOwner)?.lifecycleScope ?: FirestarterK.appScope

/**
 * Loads the format campaigns from the back-end: the user's, or those of [source] ("dorderio": the
 * app's own); [callback] gets true when they were loaded.
 */
fun Context?.fetchFormats(source: String? = null, callback: (Boolean) -> Unit) {
    scopeOf(this).launchSafely {
        callback(FormatsRepository().loadFormats(source).success)
    }
}

/**
 * Loads the template groups (campaigns) of the company [companyId] into [Cache.campaigns]: the
 * user's own formats for the app's company ("dorderio"), else the company's campaigns, fetched
 * again when [voluntaryRefresh]. [callback] gets whether the load worked and whether any group is
 * set up.
 */
fun Context?.fetchTemplates(companyId: String, voluntaryRefresh: Boolean, callback: (success: Boolean, hasConfigured: Boolean) -> Unit) {
    scopeOf(this).launchSafely {
        val repository = FormatsRepository()
        val success = if (companyId == "dorderio") {
            repository.loadFormats().success
        } else {
            repository.fetchCampaigns(companyId, refresh = voluntaryRefresh).success.also { loaded ->
                if (loaded) synchronized(Cache.campaigns) {
                    Cache.campaigns.clear()
                    Cache.campaigns.addAll(repository.getCampaigns(companyId))
                }
            }
        }
        callback(success, synchronized(Cache.campaigns) { Cache.campaigns.isNotEmpty() })
    }
}

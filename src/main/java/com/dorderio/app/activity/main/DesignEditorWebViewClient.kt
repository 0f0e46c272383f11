/*
 * Watches and partly answers the design editor web view's requests on behalf of the activity.
 * While activity.editing is set, requests are only observed. Saves of the current page or design
 * schedule a project refetch and timeline rebuild, GETs for another numeric page id queue that
 * page, and POSTs to the background remover endpoint notify the activity. All of these then get
 * the default handling. When not editing, GETs for cacheable brand kit assets or cached API
 * responses are answered locally, and other requests fall through. Load errors go to the
 * activity's handler, and a logout URL leads to a silent sign-in or a sign-out.
 */
package com.dorderio.app.activity.main

import android.annotation.TargetApi
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.solrelix.dorderio.R
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.apiUrl
import com.dorderio.app.utilities.isProduction
import com.dorderio.app.utilities.secondaryApiUrl
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.cachedResponse
import com.dorderio.app.network.lastSignInTime
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.editor.EditorWebViewClient
import com.dorderio.app.utilities.signOut
import com.dorderio.app.utilities.useDefaultCompany
import com.dorderio.core.base.postOnUi
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.optStringOrNull
import org.json.JSONArray

class DesignEditorWebViewClient(val activity: DesignEditorActivity, private val passedInUrl: String) : EditorWebViewClient() {
    /**
     * Only asset types with the cacheable flag set can be served from the brand kit cache below.
     */
    private val syncableAssetTypes = enumValues<BrandKitAssetType>().filterTo(ArrayList()) { it.cacheable }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        com.dorderio.app.model.CommandEvent("cmdWebViewLoaded").post(0L)
    }

    /**
     * This pre-M overload and the one below both pass errors to the same activity handler, so
     * errors are handled alike on every API level.
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        DesignEditorActivity.handleWebViewError(activity, failingUrl, description, errorCode)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        // A missing error gives code -1, while a missing request or description is passed on as
        // null.
        DesignEditorActivity.handleWebViewError(activity, request?.url?.toString(), error?.description, error?.errorCode ?: -1)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError?) {
        if (!Constants.isProduction) {
            handler?.proceed()
        } else {
            handler?.cancel()
        }
    }

    /**
     * WebView calls this off the UI thread, which is why every activity action here goes through
     * postOnUi. Returning null lets the request load normally, and a WebResourceResponse replaces
     * the network reply.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return if (activity.editing) {
            val url = request?.url?.toString()
            val method = request?.method

            // The first template takes the project id; the second takes the company and then the
            // project id as positional arguments.
            val pageEndpointMaybe = "business/projects/%s/pages"
            val designEndpoint = "brand/companies/%1\$s/designs/%2\$s"

            // A page counts as updated on a PUT or PATCH to the current page's URL, or a PATCH to
            // the design URL. currentPage is 1-based, hence the -1. The company segment is
            // "dorderio" when the default company is in use.
            val pageUpdated = (method == "PUT" || method == "PATCH") && activity.projectId != null &&
                    url == "${Constants.apiUrl}${String.format(pageEndpointMaybe, activity.projectId!!)}/${activity.project?.pages?.getOrNull(activity.currentPage - 1)?.id}" ||
                    method == "PATCH" && activity.projectId != null &&
                    url == "${Constants.apiUrl}${String.format(designEndpoint, if (useDefaultCompany()) "dorderio" else activeCompanyId(), activity.projectId!!)}"

            if (pageUpdated) { // Page updated
                val updatePropertiesInSeconds = 5

                // Each pending pagePropertiesUpdates count absorbs one matching save without a
                // refetch, and the read and the decrement happen as one step under the activity's
                // lock. With 2 pending, the first save leaves 1, the second leaves 0, and only the
                // third returns true.
                val setLocally = synchronized(activity) {
                    if (activity.pagePropertiesUpdates > 0) {
                        activity.pagePropertiesUpdates--
                        false
                    } else
                        true
                }

                if (setLocally) {
                    // Captured now so the delayed callback knows whether a progress indicator was
                    // shown for the animations pull-out.
                    val isPullOutAnimation = activity.pullOutShown.value && activity.fragment?.screen == Screen.PULL_OUT_ANIMATIONS

                    CoreUtils.logDebug("Page properties set from editor, updating project in $updatePropertiesInSeconds seconds to get latest animation data")

                    if (isPullOutAnimation)
                        activity.showProgress(R.string.loading)

                    // The 5000 ms delay matches the five seconds given in the log message.
                    postOnUi(5000L) {
                        // The flag is set before the fetch and checked in its callback, so the
                        // rebuild runs only if the flag is still set when the fetch returns.
                        activity.updateUiLater = true
                        activity.fetchProject {
                            if (activity.updateUiLater) {
                                activity.updateUiLater = false

                                if (isPullOutAnimation) {
                                    // The pull-out is refreshed only if it still shows the same
                                    // screen after the delay and fetch.
                                    activity.buildTimeline {
                                        activity.apply {
                                            if (pullOutShown.value && fragment?.screen == Screen.PULL_OUT_ANIMATIONS)
                                                refreshPullOut()
                                        }
                                    }
                                } else {
                                    // When the save did not come from the animations pull-out,
                                    // only a pull-out open on the schedule screen is refreshed.
                                    activity.buildTimeline {
                                        activity.apply {
                                            if (pullOutShown.value && fragment?.screen == Screen.SCHEDULE) {
                                                refreshPullOut()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (method == "GET" && url != null && activity.projectId != null) {
                // The page asks for another page of the project: the editor shows that page.
                val pageId = url.removePrefix("${Constants.apiUrl}${String.format(pageEndpointMaybe, activity.projectId!!)}/")
                // removePrefix returns the URL unchanged when the prefix is absent, so pageId !=
                // url means the URL is under this project's pages. The digits-only test rules out
                // sub-paths and queries. For example, apiUrl + "business/projects/7/pages/42"
                // gives "42", which is queued unless it is already the current page.
                if (pageId != url && pageId.isNotEmpty() && pageId.all(Char::isDigit) && pageId != activity.currentPageId)
                    postOnUi(0L) {
                        activity.pageIds.offer(pageId)
                        ShouldInterceptRequestUpdate(activity)()
                    }
            } else if (method == "POST" && url != null) {
                // The settings value is inserted into a regex without escaping, so it must itself
                // be written as a pattern, as the default is with its escaped dots.
                val removeRequestEndpoint = Dorderio.settings()?.optJSONObject("background_remover")?.optStringOrNull("inbuilt_background_remover_url", null) ?: "clippingmagic\\.com/api/v1/edit/"

                if (url.matches(Regex("https?://(www\\.)?$removeRequestEndpoint.+"))) {
                    postOnUi(0L) {
                        activity.onBackgroundRemoverRequested()
                    }
                }
            }

            // While editing, no request is answered locally; every one goes on to the base class.
            super.shouldInterceptRequest(view, request)
        } else {
            val url = request?.url?.toString()

            DesignEditorActivity.updateLoadProgress(activity, url)

            if (request?.method == "GET" && url != null) {
                var cachedAssets: List<BrandKitAsset>? = null
                // The first cacheable type whose URL ends with its user endpoint
                // (endpointFor(false)) or its company endpoint wins. The user endpoint is checked
                // first, and the predicate stores that context's cached list as a side effect.
                val callInterceptedFor = syncableAssetTypes.firstOrNull {
                    when {
                        url.endsWith(it.endpointFor(false)) -> {
                            cachedAssets = BrandKitContext.USER_ASSETS.getCached(it)
                            true
                        }
                        url.endsWith(it.endpointFor(true)) -> {
                            cachedAssets = BrandKitContext.COMPANY_ASSETS.getCached(it)
                            true
                        }
                        else -> false
                    }
                }
                // Copied to a val because a var captured and changed in a lambda cannot be smart
                // cast to non-null.
                val assets = cachedAssets

                // A matched type with no cached list falls through to the response cache below.
                if (callInterceptedFor != null && assets != null) {
                    CoreUtils.logDebug("Grabbed from cache for editor: $url - ${assets.size} elements")

                    // An empty list is answered with 204 and an empty body rather than 200 with
                    // [].
                    if (assets.isEmpty())
                        WebResourceResponse("application/json", "utf-8", 204, "No Content", DesignEditorActivity.responseHeaders, "".byteInputStream())
                    else {
                        val mapped = assets.map {
                            // Adds id, and licence only when it is not null, on top of
                            // toJSONObject's output.
                            val obj = it.toJSONObject()
                                .put("id", it.id)

                            if (it.licence != null)
                                obj.put("licence", it.licence)

                            obj
                        }

                        val data = JSONArray().apply {
                            mapped.forEach {
                                put(it)
                            }
                        }.toString()

                        WebResourceResponse("application/json", "utf-8", 200, "OK", DesignEditorActivity.responseHeaders, data.toByteArray().inputStream())
                    }
                } else {
                    val urlNoParams = CoreUtils.cleanUrl(url)
                    // Takes the text after the first '/' (the whole string if there is none) and
                    // drops a leading "api/". The result is compared with the design path under
                    // both company ids.
                    val urlNoParamsCompanyMaybe = urlNoParams.substringAfter('/', urlNoParams).removePrefix("api/")
                    val projectsUrlTemplate = "brand/companies/%1\$s/designs/%2\$s"

                    // Requests for the project under either company ID share the same cache entry
                    val cacheKey = if (urlNoParamsCompanyMaybe == String.format(projectsUrlTemplate, activeCompanyId(), activity.projectId) ||
                        urlNoParamsCompanyMaybe == String.format(projectsUrlTemplate, companyId(), activity.projectId))
                        "${Constants.apiUrl}${String.format(projectsUrlTemplate, companyId(), activity.projectId)}"
                    else
                        url

                    // A miss returns null, so the web view fetches the request from the network.
                    val cached = cachedResponse(cacheKey)?.toString()

                    if (cached != null) {
                        CoreUtils.logDebug("Grabbed from cache for editor: $url")

                        // API hosts get an explicit status and the activity's response headers;
                        // other hosts get a plain response with only a MIME type and an encoding.
                        if (url.startsWith(Constants.apiUrl) || url.startsWith(Constants.secondaryApiUrl)) {
                            // Only the exact text "[]" becomes 204, so "{}" or a padded array is
                            // served as 200.
                            if (cached == "[]")
                                WebResourceResponse("application/json", "utf-8", 204, "No Content", DesignEditorActivity.responseHeaders, "".byteInputStream())
                            else {
                                WebResourceResponse("application/json", "utf-8", 200, "OK", DesignEditorActivity.responseHeaders, cached.toByteArray().inputStream())
                            }
                        } else {
                            WebResourceResponse("application/json", "utf-8", cached.byteInputStream())
                        }
                    } else {
                        null
                    }
                }
            } else {
                // Non-GET requests before editing go to the base class.
                super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * Returns true only for the logout URL, which the web view then does not load.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        CoreUtils.logVerbose("shouldOverrideUrlLoading: $url")
        return if (url?.contains("cmd%22%3A%22logout%22%7D") == true) {
            CoreUtils.logInfo("Editor log out page, trying silent sign in")
            // Counts whole seconds since the last sign-in: 44999 ms gives 44, so a logout that
            // soon signs out and destroys the editor, while 45000 ms or more retries a silent
            // sign-in.
            if ((System.currentTimeMillis() - lastSignInTime) / 1000 >= 45)
                // The callback gets the URL the editor was opened with, not this logout URL.
                activity.silentSignInWithStoredCredentials(url, LogOutCallback(activity, passedInUrl))
            else {
                CoreUtils.logError(Exception("Editor 403 after silent sign in"))
                signOut(activity)
                activity.destroyEditor()
            }

            true
        } else false
    }
}

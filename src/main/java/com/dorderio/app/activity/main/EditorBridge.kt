package com.dorderio.app.activity.main

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorderio.app.utilities.Logger
import com.dorderio.core.util.reportException
import org.json.JSONArray
import org.json.JSONObject

/**
 * The editor's JavaScript bridge. The page calls `Android.onEvent(name, json, array, request)` for
 * each of its events; the bridge hands them, on the main thread, to the callbacks that
 * [EditorEventListener] holds under that name. Commands go the other way through the [WebView]
 * extensions below, which run `AppBridge` calls of the page with evaluateJavascript.
 */
class EditorJsBridge(private val listener: EditorEventListener) {

    private val main = Handler(Looper.getMainLooper())

    /** An event of the page: [json] is its object (or null), [array] its list (or null), [request] the id of the call it answers. */
    @JavascriptInterface
    fun onEvent(name: String, json: String?, array: String?, request: String?) {
        val jsonObject = json?.takeIf { it.isNotBlank() && it != "null" }?.let { JSONObject(it) } ?: JSONObject()
        val jsonArray = array?.takeIf { it.isNotBlank() && it != "null" }?.let { JSONArray(it) } ?: JSONArray()
        main.post { dispatch(name, jsonObject, jsonArray, request ?: "") }
    }

    /** Hands an event to its callbacks; a callback subscribed once is dropped after its call. */
    fun dispatch(name: String, json: JSONObject, array: JSONArray, request: String) {
        val callbacks = synchronized(listener.lock) {
            val byId = listener.callbacksByEvent[name] ?: return
            val all = byId.toList()
            all.filter { it.first.startsWith("once") }.forEach { byId.remove(it.first) }
            all
        }
        for ((_, callback) in callbacks) {
            try {
                callback(json, array, request)
            } catch (e: Exception) {
                reportException(Exception("Editor event $name failed", e))
            }
        }
    }
}

/** Subscribes [callback] to the page's event [event]. */
fun EditorEventListener.addEventListener(event: String, callback: (JSONObject, JSONArray, String) -> Unit) = subscribe(event, callback)

private fun quote(value: String) = JSONObject.quote(value)

/** Runs [js] in the editor's page. */
fun WebView.runJs(js: String) = evaluateJavascript(js, null)

fun WebView.evaluateJs(js: String) = runJs(js)

fun WebView.callJavascript(js: String) = runJs(js)

/** Runs the editor command [action] with [param] ("history", "undo"). */
fun sendCommand(webView: WebView?, action: String, param: String) =
    webView?.runJs("AppBridge.editor.call(${quote(action)}, ${quote(param)})")

/** Runs the editor action [action] with no parameter ("deselect_all", "explode"). */
fun sendAction(webView: WebView?, action: String) = webView?.runJs("AppBridge.editor.call(${quote(action)})")

@JvmName("sendCommandTo")
fun WebView.sendCommand(action: String, param: String? = null) =
    if (param == null) sendAction(this, action) else sendCommand(this, action, param)

fun WebView.sendEditorCommand(action: String, param: String? = null) = sendCommand(action, param)

fun WebView.performAction(action: String) = sendAction(this, action)

fun WebView.executeCommand(action: String, param: String) = sendCommand(this, action, param)

/** Calls [method] of the element [id] ("select", "delete"). */
fun WebView.callOnElement(id: String, method: String) =
    runJs("AppBridge.design.call('element', ${quote(method)}, {id: ${quote(id)}})")

fun WebView.callMethod(method: String, id: String) = callOnElement(id, method)

fun WebView.method(method: String, id: String) = callOnElement(id, method)

fun WebView.callJs(method: String, id: String) = callOnElement(id, method)

fun WebView.runElementCommand(method: String, id: String) = callOnElement(id, method)

object EditorElementBridge {
    fun execute(webView: WebView?, method: String, id: String) = webView?.callOnElement(id, method)
}

/** Sets [params] (a JSON object's text) on the element [id]. */
fun WebView.updateElement(id: String?, params: String) =
    runJs("AppBridge.design.call('element', 'update', {id: ${quote(id ?: "")}, params: $params})")

fun WebView.runCommand(id: String?, params: String) = updateElement(id, params)

/** Sets [params] on each element of [ids]. */
fun WebView.updateElements(ids: List<String>, params: String) = ids.forEach { updateElement(it, params) }

/** Sets [params] on the selected elements ("{'shapes': {<shape>: {'fill': ...}}}" for a vector's shapes). */
fun WebView.updateElements(params: String) = runCommandOnSelection(params)

/** Sets [params] on the selected elements. */
fun WebView.runCommandOnSelection(params: String) =
    runJs("AppBridge.design.call('selection', 'update', {params: $params})")

/**
 * Adds an element of [type] with [params] to the page; the page answers with the new element's id,
 * which goes to [onSuccess], or with an error, which goes to [onError].
 */
fun WebView.createElement(type: String, params: String, onError: (Throwable) -> Unit, onSuccess: (String) -> Unit) =
    evaluateJavascript("AppBridge.design.call('element', 'add', {type: ${quote(type)}, params: $params})") { result ->
        val id = result?.trim('"')
        if (id.isNullOrEmpty() || id == "null") onError(Exception("The editor added no $type")) else onSuccess(id)
    }

fun WebView.runCommand(type: String, params: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) =
    createElement(type, params, onError, onSuccess)

fun WebView.addElement(type: String, params: String, onError: (Throwable) -> Unit, onSuccess: (String) -> Unit) =
    createElement(type, params, onError, onSuccess)

/** Runs the editor command [action] with [json], the text of a JSON object ("background", "{'color': '#fff'}"). */
fun sendJsonCommand(webView: WebView?, action: String, json: String) =
    webView?.runJs("AppBridge.editor.call(${quote(action)}, $json)")

/** Runs the editor command [action] on [target] ("select", "background"). */
fun WebView.callEditor(action: String, target: String) = sendCommand(this, action, target)

/** Questions to the editor's page whose answers come back through evaluateJavascript. */
object WebViewUtils {
    /**
     * Asks the page for [key] of [what] ("page", "current"; "history", "current"): its answer goes
     * to [onSuccess], or, when the page has none, an error goes to [onError].
     */
    fun evaluate(webView: WebView, what: String, key: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) =
        webView.evaluateJavascript("AppBridge.editor.get(${quote(what)}, ${quote(key)})") { result ->
            val answer = result?.trim()?.removeSurrounding("\"")
            if (answer.isNullOrEmpty() || answer == "null") onError(Exception("The editor has no $what $key"))
            else onSuccess(answer)
        }
}

/** Asks the page for the details of its element [id] ("AppBridge.design.get"), as a JSON object's text. */
fun WebViewUtils.design(webView: WebView, id: String, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) =
    webView.evaluateJavascript("AppBridge.design.get(${quote(id)})") { result ->
        if (result.isNullOrEmpty() || result == "null") onError(Exception("The editor has no element $id")) else onSuccess(result)
    }

package com.pspdfkit.internal.document.javascript

/**
 * JavaScript host that relies entirely on the default implementations of [JavaScriptHost].
 */
internal open class JavaScriptHandler : JavaScriptHost

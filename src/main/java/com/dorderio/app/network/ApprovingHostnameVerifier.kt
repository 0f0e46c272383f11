/*
 * Hostname verifier that hands every check to OkHostnameVerifier and returns its verdict
 * unchanged.
 */
package com.dorderio.app.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession
import okhttp3.internal.tls.OkHostnameVerifier

object ApprovingHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession) =
            OkHostnameVerifier.verify(hostname, session)
}

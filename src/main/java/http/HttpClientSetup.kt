package http

import okhttp3.OkHttpClient

/** How the app's HTTP clients are set up: the program sets [configure] at start, each new client applies it. */
object HttpClientSetup {
    /** Applied to the builder of each client that [newClient] makes. */
    var configure: OkHttpClient.Builder.() -> Unit = {}

    /** A new client set up by [configure]. */
    fun newClient(): OkHttpClient = OkHttpClient.Builder().apply(configure).build()
}

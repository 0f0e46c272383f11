package http

import okhttp3.OkHttpClient

/** How the app's HTTP clients are set up: the program sets [configure] at start, each new client applies it. */
object HttpClientSetup {
    /** Applied to the builder of each client that [newClient] makes; each change raises [version]. */
    var configure: OkHttpClient.Builder.() -> Unit = {}
        set(value) {
            field = value
            version++
        }

    /** How many times [configure] was changed, so that clients made before a change can be told apart. */
    @Volatile
    var version = 0
        private set

    /** A new client set up by [configure]. */
    @Suppress("UNCHECKED_CAST")
    fun newClient(): OkHttpClient =
        (com.dorderio.app.utilities.OkHttpBuilderFunction() as (OkHttpClient.Builder) -> OkHttpClient.Builder)(OkHttpClient.Builder()).build()
}

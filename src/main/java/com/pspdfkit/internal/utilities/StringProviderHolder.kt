package com.pspdfkit.internal.utilities

/**
 * Holder object for a cached [StringProvider] instance.
 */
internal object StringProviderHolder {

    private var cachedSource: StringProvider? = null

    /**
     * Get the cached instance, or create one if there is none.
     *
     * @return the cached or created [StringProvider].
     */
    @JvmStatic
    @Synchronized
    fun getDefaultSource(): StringProvider {
        // @Synchronized ensures one instance is created across threads. Later calls return that
        // same instance.
        if (cachedSource == null) {
            cachedSource = DefaultStringProvider()
        }
        return cachedSource!!
    }
}

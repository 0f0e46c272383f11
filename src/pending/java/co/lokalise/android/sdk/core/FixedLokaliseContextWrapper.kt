/*
 * Wraps an Android Context so resource lookups and layout inflation go through Lokalise
 * replacements. Both are built lazily on first request and cached in public fields, so later calls
 * return the same objects until those fields are cleared.
 */
package co.lokalise.android.sdk.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.view.LayoutInflater
import co.lokalise.android.sdk.FixedLokaliseResources
import co.lokalise.android.sdk.LokaliseResourcesVectorCompat
import co.lokalise.android.sdk.LokaliseSDK

class FixedLokaliseContextWrapper(base: Context?) : ContextWrapper(base) {
    var mResources: Resources? = null
    var mInflater: LokaliseLayoutInflater? = null

    override fun getResources(): Resources? {
        if (mResources == null) {
            val resources = super.getResources()
            // The vector-compat mode is read only while the cache is empty, so a later mode change
            // does not replace resources already built.
            mResources = if (LokaliseSDK.getVectorCompatMode()) LokaliseResourcesVectorCompat(baseContext.applicationContext, resources)
            else FixedLokaliseResources(baseContext.applicationContext, resources)
        }
        return mResources
    }

    override fun getSystemService(name: String): Any? {
        if (Context.LAYOUT_INFLATER_SERVICE == name) {
            if (mInflater == null) {
                // Built from the base context's inflater, with this wrapper as its context.
                mInflater = LokaliseLayoutInflater(LayoutInflater.from(baseContext), this, false)
            }
            return mInflater
        }
        return super.getSystemService(name)
    }

    companion object {
        fun wrap(context: Context?): ContextWrapper {
            LokaliseSDK.checkForVectorCompat()
            // A null context skips the SDK update but still gets a wrapper.
            if (context != null) {
                LokaliseSDK.getInstance(context).updateContext(context)
            }
            return FixedLokaliseContextWrapper(context)
        }
    }
}

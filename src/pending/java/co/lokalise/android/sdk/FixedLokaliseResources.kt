/*
 * Wraps Android Resources so that every string, text, array and plural lookup goes first to the
 * Lokalise helper. If that throws anything, the lookup logs the error and answers from the bundled
 * resources instead. Id-based lookups fall back to the Resources superclass directly. Name-based
 * lookups first turn the name into an id with getIdentifier, for the matching resource type and
 * the app's package, and then call this class's own id-based overload. The three superGet methods
 * give the helper, which is built with this object, a way to reach the superclass lookups without
 * passing back through these overrides.
 */
package co.lokalise.android.sdk

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics

import com.dorderio.core.base.packageName
import com.dorderio.core.util.logError

/**
    Resources that resolve texts through Lokalise and fall back to the bundled resources on any error.
 */
class FixedLokaliseResources(
    manager: AssetManager,
    metrics: DisplayMetrics,
    config: Configuration,
    context: Context
) : Resources(manager, metrics, config), LokaliseResourcesInterface {

    /**
     * Both secondary constructors take assets from the context; the one-argument form also takes
     * display metrics and configuration from the context's own resources.
     */
    constructor(context: Context) : this(context, context.resources)
    constructor(context: Context, resources: Resources) :
            this(context.assets, resources.displayMetrics, resources.configuration, context)

    /**
     * The helper receives this object, so it can call the superGet methods below; it is created in
     * the property initializer, after the superclass constructor has run.
     */
    private val resourcesHelper: LokaliseResourcesHelper =
        LokaliseResourcesHelper(context, this)

    /**
     * Throwable is caught, not only Exception, so errors raised by the helper also end in the
     * bundled fallback.
     */
    override fun getQuantityString(id: Int, quantity: Int) =
        try {
            resourcesHelper.getQuantityString(id, quantity)
        } catch (e: Throwable) {
            e.logError()

            super.getQuantityString(id, quantity)
        }

    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?) =
        try {
            resourcesHelper.getQuantityString(id, quantity, *formatArgs)
        } catch (e: Throwable) {
            e.logError()

            super.getQuantityString(id, quantity, *formatArgs)
        }

    /**
     * The fallback calls the id-based overload of this class, so the helper is tried once more
     * with the id before the superclass answers. For a name with no plurals resource getIdentifier
     * gives 0, and if the helper fails again the superclass lookup throws NotFoundException for
     * that id.
     */
    override fun getQuantityString(resourceName: String, quantity: Int) =
        try {
            resourcesHelper.getQuantityString(resourceName, quantity)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "plurals", packageName)
                .let { getQuantityString(it, quantity) }
        }

    override fun getQuantityString(resourceName: String, quantity: Int, vararg formatArgs: Any?) =
        try {
            resourcesHelper.getQuantityString(resourceName, quantity, *formatArgs)
        } catch (e: Throwable) {
            e.logError()

            // The format arguments are spread again with * so they reach the id-based overload as
            // separate values, not as one array.
            this.getIdentifier(resourceName, "plurals", packageName)
                .let { getQuantityString(it, quantity, *formatArgs) }
        }

    override fun getQuantityText(id: Int, quantity: Int) =
        try {
            resourcesHelper.getQuantityText(id, quantity)
        } catch (e: Throwable) {
            e.logError()

            super.getQuantityText(id, quantity)
        }

    /**
     * Quantity texts resolve names under the plurals type, the same as the quantity strings above.
     */
    override fun getQuantityText(resourceName: String, quantity: Int) =
        try {
            resourcesHelper.getQuantityText(resourceName, quantity)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "plurals", packageName)
                .let { getQuantityText(it, quantity) }
        }

    override fun getString(id: Int) =
        try {
            resourcesHelper.getString(id)
        } catch (e: Throwable) {
            e.logError()

            super.getString(id)
        }

    override fun getString(id: Int, vararg formatArgs: Any?) =
        try {
            resourcesHelper.getString(id, *formatArgs)
        } catch (e: Throwable) {
            e.logError()

            super.getString(id, *formatArgs)
        }

    override fun getString(resourceName: String) =
        try {
            resourcesHelper.getString(resourceName)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "string", packageName)
                .let { getString(it) }
        }

    override fun getString(resourceName: String, vararg formatArgs: Any?) =
        try {
            resourcesHelper.getString(resourceName, *formatArgs)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "string", packageName)
                .let { getString(it, *formatArgs) }
        }

    override fun getStringArray(id: Int) =
        try {
            resourcesHelper.getStringArray(id)
        } catch (e: Throwable) {
            e.logError()

            super.getStringArray(id)
        }

    override fun getStringArray(resourceName: String) =
        try {
            resourcesHelper.getStringArray(resourceName)
        } catch (e: Throwable) {
            e.logError()

            // String arrays and text arrays both resolve names under the array type.
            this.getIdentifier(resourceName, "array", packageName)
                .let { getStringArray(it) }
        }

    override fun getText(id: Int) =
        try {
            resourcesHelper.getText(id)
        } catch (e: Throwable) {
            e.logError()

            super.getText(id)
        }

    override fun getText(id: Int, def: CharSequence?) =
        try {
            resourcesHelper.getText(id, def)
        } catch (e: Throwable) {
            e.logError()

            super.getText(id, def)
        }

    override fun getText(resourceName: String) =
        try {
            resourcesHelper.getText(resourceName)
        } catch (e: Throwable) {
            e.logError()

            // Texts resolve names under the string type, the same type the name-based getString
            // uses.
            this.getIdentifier(resourceName, "string", packageName)
                .let { getText(it) }
        }

    override fun getText(resourceName: String, def: CharSequence?) =
        try {
            resourcesHelper.getText(resourceName, def)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "string", packageName)
                .let { getText(it, def) }
        }

    override fun getTextArray(id: Int) =
        try {
            resourcesHelper.getTextArray(id)
        } catch (e: Throwable) {
            e.logError()

            super.getTextArray(id)
        }

    override fun getTextArray(resourceName: String) =
        try {
            resourcesHelper.getTextArray(resourceName)
        } catch (e: Throwable) {
            e.logError()

            this.getIdentifier(resourceName, "array", packageName)
                .let { getTextArray(it) }
        }

    //region LokaliseResourcesInterface implementation

    override fun superGetQuantityText(id: Int, quantity: Int): CharSequence = super.getQuantityText(id, quantity)

    /**
     * These call Resources directly, bypassing the overrides above, so a lookup made from the
     * helper cannot loop back into it.
     */
    override fun superGetStringArray(id: Int) = super.getStringArray(id)

    override fun superGetText(id: Int) = super.getText(id)

    //endregion
}

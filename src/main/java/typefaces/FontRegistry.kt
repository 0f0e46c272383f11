package typefaces

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import java.util.concurrent.ConcurrentHashMap

/** The bundled fonts, by family and style; a font that fails to load goes to the error handler. */
object FontRegistry {
    /** Hears of fonts that fail to load. */
    interface ErrorHandler {
        fun onError(e: Throwable)
    }

    private val fonts = ConcurrentHashMap<String, FontResource>()
    private val typefaces = ConcurrentHashMap<String, Typeface>()
    private var errorHandler: ErrorHandler? = null

    private fun key(family: String, style: String) = family.lowercase() + "/" + style.lowercase()

    /** Adds [resources] to the registry, replacing any font of the same family and style. */
    fun register(resources: Collection<FontResource>) {
        for (font in resources) {
            fonts[key(font.fontFamily, font.fontStyle)] = font
            typefaces.remove(key(font.fontFamily, font.fontStyle))
        }
    }

    fun setErrorHandler(handler: ErrorHandler?) {
        errorHandler = handler
    }

    /** The registered font of [family] in [style], null when there is none. */
    fun find(family: String, style: String): FontResource? = fonts[key(family, style)]

    /** The typeface of [family] in [style], loaded once; null when it is not registered or fails to load. */
    fun typeface(context: Context, family: String, style: String): Typeface? {
        val key = key(family, style)
        typefaces[key]?.let { return it }
        val font = fonts[key] ?: return null
        return try {
            ResourcesCompat.getFont(context, font.resId)?.also { typefaces[key] = it }
        } catch (e: Throwable) {
            errorHandler?.onError(e)
            null
        }
    }
}

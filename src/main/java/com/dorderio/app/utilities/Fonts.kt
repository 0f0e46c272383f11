package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import androidx.annotation.FontRes
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.FontCache
import com.dorderio.app.network.FirestarterK
import org.json.JSONArray
import org.json.JSONObject
import com.dorderio.app.model.FontFamily
import com.dorderio.core.util.logWarning
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The app's fonts: the bundled family that its texts are set in by default, by weight and slant. */
object Fonts {
    @FontRes
    var regular = 0
        private set

    @FontRes
    var italic = 0
        private set

    @FontRes
    var bold = 0
        private set

    @FontRes
    var boldItalic = 0
        private set

    @FontRes
    var semibold = 0
        private set

    @FontRes
    var semiboldItalic = 0
        private set

    /** Sets the font resources of the default family, each one of [context]'s font resources. */
    fun setDefaults(
        context: Context,
        @FontRes regular: Int,
        @FontRes italic: Int,
        @FontRes bold: Int,
        @FontRes boldItalic: Int,
        @FontRes semibold: Int,
        @FontRes semiboldItalic: Int
    ) {
        this.regular = regular
        this.italic = italic
        this.bold = bold
        this.boldItalic = boldItalic
        this.semibold = semibold
        this.semiboldItalic = semiboldItalic
    }

    /** The stock font families that the back-end lists, in its order; empty until fetched. */
    val families: MutableList<FontFamily> = mutableListOf()

    /** The stock font families, as the editor names [families]. */
    val fonts: MutableList<FontFamily> get() = families

    /** The families whose files are loaded onto this device. */
    val localFonts: List<FontFamily> get() = FontCache.fontFamilies

    private val typefaces = HashMap<String, Typeface>()

    /** The loads that each context started and that have not finished, with their futures. */
    private val loads = HashMap<Context, MutableMap<Any, Future<*>>>()

    /** The files whose typefaces each context loaded. */
    private val loadedBy = HashMap<Context, MutableSet<String>>()

    private val executor = Executors.newFixedThreadPool(2)

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Loads the typeface of [family]'s style [variant] (or the style nearest to it; the regular
     * one when none is named) and hands it to [onLoaded] on the main thread. A file with a web
     * address is downloaded into [context]'s cache first; other names are files on the device or
     * in the app's assets. A file that can't be read hands nothing over.
     */
    fun loadTypeface(context: Context, family: FontFamily, variant: String? = null, onLoaded: (Typeface) -> Unit) {
        val style = variant?.takeIf { family.styleFiles.containsKey(it) }
            ?: family.closestStyle(fontWeight(variant), isItalic(variant))
        val file = family.styleFiles[style] ?: return

        synchronized(this) {
            typefaces[file]?.let {
                loadedBy.getOrPut(context) { mutableSetOf() }.add(file)
                onLoaded(it)
                return
            }
        }

        val token = Any()
        val cacheDir = File(context.cacheDir, "fonts")
        val assets = context.applicationContext.assets

        synchronized(this) {
            loads.getOrPut(context) { mutableMapOf() }[token] = executor.submit {
                val typeface = try {
                    when {
                        file.startsWith("http://") || file.startsWith("https://") ->
                            Typeface.createFromFile(download(file, cacheDir))
                        File(file).isAbsolute -> Typeface.createFromFile(file)
                        else -> Typeface.createFromAsset(assets, file)
                    }
                } catch (e: Exception) {
                    logWarning(e)
                    null
                }

                mainHandler.post {
                    val started = synchronized(this) { loads[context]?.remove(token) != null }

                    if (started && typeface != null) {
                        synchronized(this) {
                            typefaces[file] = typeface
                            loadedBy.getOrPut(context) { mutableSetOf() }.add(file)
                        }
                        FontCache.add(family)
                        onLoaded(typeface)
                    }
                }
            }
        }
    }

    /** Downloads the font file at [url] into [dir], once; gives the stored file. */
    private fun download(url: String, dir: File): File {
        val file = File(dir, url.substringAfterLast('/').substringBefore('?').ifEmpty { url.hashCode().toString() })

        if (!file.exists()) {
            dir.mkdirs()
            val part = File.createTempFile("${file.name}.dl", ".part", dir)
            try {
                URL(url).openStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                part.renameTo(file)
            } finally {
                part.delete()
            }
        }

        return file
    }

    /** Stops the typeface loads that [context] started; their callbacks are not called. */
    fun cancelDownloads(context: Context) {
        val pending = synchronized(this) { loads.remove(context) }
        pending?.values?.forEach { it.cancel(true) }
    }

    /**
     * Lets go of what [context] holds: its unfinished loads stop, and the typefaces that only it
     * loaded are dropped from memory.
     */
    fun release(context: Context) {
        cancelDownloads(context)

        synchronized(this) {
            val files = loadedBy.remove(context) ?: return
            val stillUsed = loadedBy.values.flatten().toSet()
            files.filter { it !in stillUsed }.forEach { typefaces.remove(it) }
        }
    }

    /**
     * Adds the font file at [fileUrl], the style [variant] of the family [family], to the fonts of
     * the brand kit [context] ([uploaded]: a file that the user uploaded rather than a stock font),
     * and hands the kit's new font to [onAdded]; null when the back-end did not take it.
     */
    fun addToBrandKit(activity: FragmentActivity, context: BrandKitContext, fileUrl: String, family: String, variant: String, uploaded: Boolean, onAdded: (BrandKitFont?) -> Unit) {
        val font = JSONObject().put("name", family).put("type", "font").put("uploaded", uploaded)
            .put("variants", JSONArray().put(JSONObject().put("name", variant).put("url", fileUrl)))
        FirestarterK<JSONObject>(activity, BrandKitAssetType.FONT.endpointFor(context.isPublic), font.toRequestBody(), context.baseUrl) { response ->
            val saved = response.result?.let { BrandKitAssetType.FONT.createAsset(it.optJSONObject("data") ?: it, true) as? BrandKitFont }
            if (saved != null) context.getCached(BrandKitAssetType.FONT)?.add(saved)
            onAdded(saved)
        }
    }

    /** Takes the font file at [fileUrl] ([family], [variant]) into the brand kit [context] for the user's pick, see [addToBrandKit]. */
    fun pickFont(activity: FragmentActivity, context: BrandKitContext, fileUrl: String, family: String, variant: String, uploaded: Boolean = false, onPicked: (BrandKitFont?) -> Unit) =
        addToBrandKit(activity, context, fileUrl, family, variant, uploaded, onPicked)
}

/*
 * Fetches grid layout templates from the server in batches of photo counts, writes each one as an
 * SVG thumbnail in the cache directory, and shows them in a three-span grid where every cell
 * renders its SVG in a WebView. fetchItems first makes sure a placeholder PNG exists in svgCache.
 * If it is missing, fetchItems copies it from the assets on a background thread and then calls
 * itself again. Later calls ask for three photo counts at a time, store the results in Cache.items
 * under cacheKey and update the list on the UI thread. getPreviewUri turns a cell's WebView into a
 * PNG file.
 */
package com.dorderio.app.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import com.solrelix.dorderio.R
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.template.PickTemplateFlow
import com.dorderio.app.model.Cache
import com.dorderio.app.model.pageState as paginationFor
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.forEachObject
import com.dorderio.app.utilities.isAnonymousUsage
import com.dorderio.app.utilities.toast
import com.dorderio.core.base.onAfter
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.doAsync

import com.dorderio.core.util.isAlive
import com.dorderio.core.util.log
import com.dorderio.core.util.setupWebView
import com.dorderio.core.util.toUri

import okhttp3.FormBody

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream

import com.dorderio.app.model.GridTemplate as GridItem
import com.dorderio.app.model.ListItem as RecyclerItem

import com.dorderio.core.util.uiThread
import org.json.JSONObject

import com.dorderio.core.base.cacheDir

class GridTemplates :  Templates() {

    /**
     * Maps view ids to views already looked up, so findCachedView searches the hierarchy once per
     * id. It is cleared in onDestroyView because those views belong to the destroyed hierarchy.
     */
    private var viewCache3 = mutableMapOf<Int, View>()

    override val screenType: Screen = Screen.GRID_TEMPLATES

    override val screen = Screen.GRID_TEMPLATES

    override fun isAddPageFlow(): Boolean =
        false

    /**
     * True for every pick flow except the two change-template flows.
     */
    override fun isCustomOrAddPage() = pickFlow != PickTemplateFlow.CHANGE_TEMPLATE && pickFlow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE

    /**
     * The suffix keeps grid results apart from the other template lists stored in Cache.items.
     */
    override val cacheKey: String
        get() = super.cacheKey + "_grids"

    /**
     * page holds the highest photo count fetched so far, so the cache counts as not full while it
     * is below Dorderio.serverSupportedFiles.
     */
    override val isCacheNotFull: Boolean
        get() = paginationFor.page < Dorderio.serverSupportedFiles

    override fun clearViewCache() {
        viewCache3.clear()
    }

    /**
     * Returns null and caches nothing when there is no view or no view with this id.
     */
    override fun findCachedView(id: Int): View? =
        viewCache3[id]
            ?: view?.findViewById<View>(id)?.also { viewCache3[id] = it }

    override fun fetchItems(clear: Boolean) {
        val maxImgNum = 3

        val tempSVGCacheDir = File(cacheDir, "svgCache").apply { mkdirs() }
        if (!File(tempSVGCacheDir, "imageplaceholder_no_text.png").exists()) {
            // Copy the placeholder image from the assets first, then fetch again
            doAsync {
                // Locking on the class lets two overlapping first calls copy the asset only once.
                // The existence check is repeated inside the lock because the other call may have
                // written the file meanwhile.
                synchronized(GridTemplates::class.java) {
                    val tempSVGCacheDir = File(cacheDir, "svgCache").apply { mkdirs() }
                    if (!File(tempSVGCacheDir, "imageplaceholder_no_text.png").exists()) {
                        (weakRef.get())?.activity?.assets?.open("imageplaceholder_no_text.png")?.use {
                            FileOutputStream(File(tempSVGCacheDir, "imageplaceholder_no_text.png")).use { out -> it.copyTo(out) }
                        }
                    }
                    // Runs the fetch again on the UI thread so the second pass starts with the
                    // placeholder check.
                    uiThread {
                        it.fetchItems(clear)
                    }
                }
            }
            return
        }

        val cacheKey = cacheKey
        val paginationData = paginationFor
        // Example: with clear the range is 1 to 3. After a batch that left page at 3, the next
        // call asks for 4 to 6.
        val fromNumOfImg = if (clear) {
            1
        } else {
            paginationData.page + 1
        }
        val toNumOfImg = fromNumOfImg + maxImgNum - 1

        log("fetching grids for num of images: ${fromNumOfImg} - ${toNumOfImg}")

        // The same cell size is sent to the server and used as the viewBox of every thumbnail
        // written below.
        val cellSize = cellSize(null, null)


        FirestarterK<JSONObject>(
            activity,
            "grid/fetch",
            FormBody.Builder().apply {
                add("min_photos", fromNumOfImg.toString())
                add("max_photos", toNumOfImg.toString())
                add("width", cellSize.width.toString())
                add("height", cellSize.height.toString())
            }.build(),
            null,
            !isAnonymousUsage(),
            callback = { response ->
                if (isAlive){
                    // Only a SUCCESS status moves the page forward. On failure page is unchanged,
                    // so the next call asks for the same range again.
                    if (response.data != null && response.data.optString("STATUS") == "SUCCESS"){
                        // page advances before the array is checked, so an empty batch still moves
                        // on to the next range.
                        paginationData.page = toNumOfImg

                        val jsonArray = response.data.optJSONArray("MESSAGE")
                        if (jsonArray != null && jsonArray.length() > 0) {
                            doAsync {
                                // index numbers the items within each run of equal arrangement
                                // size and restarts at 1 when the size changes. Example: sizes 2,
                                // 2, 3 get indexes 1, 2, 1. The tracked size rises by one on each
                                // change.
                                var lastProcessedNumOfPhotos = jsonArray.getJSONObject(0).getJSONObject("arrangement").length()
                                var lastIndex = 1

                                val aitArrayList = ArrayList<RecyclerItem>()
                                jsonArray.forEachObject { jo ->
                                    val arrangement = jo.getJSONObject("arrangement")
                                    val ait = GridItem(arrangement)

                                    if (arrangement.length() == lastProcessedNumOfPhotos) {
                                        ait.index = lastIndex
                                        lastIndex = ait.index + 1
                                    } else {
                                        lastProcessedNumOfPhotos ++
                                        ait.index = 1
                                        lastIndex = 2
                                    }

                                    val projectFormat = format

                                    // The file is looked up without creating directories, and the
                                    // thumbnail is written only when it does not exist yet, so
                                    // thumbnails from earlier fetches are reused.
                                    val thumb = ait.getFile(
                                        format = projectFormat!!,
                                        createDirs = false
                                    )

                                    if (!thumb.exists()) {

                                        // Gives each rect in the defs a gainsboro fill, so the
                                        // photo slots show as grey boxes.
                                        val defs = jo.getString("defs")
                                            .replace("<rect id", "<rect fill=\"gainsboro\" id")

                                        // Wraps the defs and the layout body in an svg root. The
                                        // cell-sized viewBox with 100% width and height lets it
                                        // scale to the WebView.
                                        ByteArrayInputStream(
                                            ("<svg viewBox=\"0 0 ${cellSize.width} ${cellSize.height}\" width=\"100%\" height=\"100%\" xmlns=\"http://www.w3.org/2000/svg\"\n" +
                                                "                        xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n" +
                                                "                        <defs id=\"layout_defs\">$defs</defs>\n" +
                                                "                        <g class=\"main\"><title>Main</title>${jo.getString("svg")}</g></svg>").toByteArray(Charsets.UTF_8)
                                        ).use {
                                            FileOutputStream(
                                                thumb
                                            ).use { out ->
                                                it.copyTo(out)
                                            }
                                        }
                                    }
                                    aitArrayList.add(ait)

                                }

                                // A cleared fetch replaces the cached list and notifies listeners.
                                // A paged fetch appends to the cached list only if one is already
                                // stored.
                                if (clear) {
                                    Cache.items[cacheKey] = aitArrayList
                                    notifyCacheUpdated(cacheKey, 2)
                                } else {
                                    @Suppress("UNCHECKED_CAST")
                                    (Cache.items[cacheKey] as MutableList<RecyclerItem>?)?.addAll(aitArrayList)
                                }

                                uiThread { screen ->
                                    if (clear)  screen.showItems(aitArrayList) else screen.replaceItems(screen.items + aitArrayList)
                                    screen.refreshFinished()
                                }
                            }

                        } else {
                            // An empty batch is handled like a failed request: the empty state is
                            // shown only if nothing is listed, and the refresh is ended either
                            // way.
                            if (isEmpty) showEmpty()
                            toast(R.string.could_not_fetch_templates)
                            refreshFinished()
                        }
                    } else {
                        if (isEmpty) showEmpty()
                        toast(R.string.could_not_fetch_templates)
                        refreshFinished()
                    }
                }
            }
        )

    }

    override fun isHeaderEnabled(): Boolean = false

    /**
     * Grid items get view type 3, which getItemLayout and createHolder map to the grid cell layout
     * and GridViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is GridItem -> 3
            else -> super.getItemViewType(position)
        }

    override fun getItemLayout(holderType: Int): Int =
        when (holderType) {
            3 -> R.layout.item_grid_template
            else -> super.getItemLayout(holderType)
        }

    override fun createHolder(holderType: Int, v: View): RecyclerViewHolder<RecyclerItem> =
        when (holderType) {
            3 -> GridViewHolder(v)
            else -> super.createHolder(holderType, v)
        }

    override fun onCreate2(savedInstanceState: Bundle?) {
        super.onCreate2(savedInstanceState)

        // Sets up a grid of up to three spans with 20dp spacing between cells.
        setupGrid(maxSpanSize = 3, gridSpacingDp = 20)
    }

    inner class GridViewHolder(v: View) : ViewHolder(v, 3) {

        private val webView = v.findViewById<WebView>(R.id.wvTemplate)

        init {
            // Sizes the cell frame once per holder; bind only changes what the WebView loads.
            v.findViewById<View>(R.id.flTemplate).setRightCellSize()
            setupWebView(webView, 0)
        }

        override fun bind(position: Int, item: RecyclerItem) {

            val ait = item as GridItem

            // The transition name is unique per position within this cache key.
            webView.transitionName = "${cacheKey}_$position"
            // Loading a blank page first clears the template a recycled holder showed before. The
            // file URL is then loaded through onAfter with no delay.
            webView.loadUrl("about:blank")
            onAfter(0L) {
                webView.loadUrl(ait.getFile(
                    format = formatFor(item)!!,
                    createDirs = false
                ).toUri().toString())
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Non-grid items give null. For grid items, the WebView is drawn over white into a bitmap,
     * saved as a PNG at the item's file with directories created, and that file's URI is returned.
     */
    override fun getPreviewUri(v: View, position: Int, item: RecyclerItem): Uri? =
        (item as? GridItem)?.run {

            val webView = v.findViewById<WebView>(R.id.wvTemplate)

            // The bitmap takes the WebView's current laid-out size. createBitmap rejects a zero
            // width or height, so the view must already be measured.
            val bmp = Bitmap.createBitmap(
                webView.width,
                webView.height,
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bmp)
            canvas.drawColor(Color.WHITE)

            webView.draw(canvas)

            val file = getFile(
                format = formatFor(item)!!,
                createDirs = true
            )
            FileOutputStream(file).use {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, it)
                // The bitmap is recycled right after compressing, inside the stream's use block,
                // so it is not reused afterwards.
                bmp.recycle()
            }

            file.toUri()
        }
}

package com.dorderio.app.model

import com.dorderio.core.base.appContext
import org.json.JSONObject
import java.io.File

/**
 * A photo grid offered among templates: [json] is its arrangement, one entry per photo slot, as the
 * grid service sends it; [indexInSet] is its place among the grids of the same photo count, from 1.
 * An empty arrangement stands for the "start from a grid" row.
 */
class GridTemplate(val json: JSONObject) : ListItem {
    var indexInSet: Int = 0

    var index: Int
        get() = indexInSet
        set(value) {
            indexInSet = value
        }

    /**
     * The file that holds the grid's preview drawn for [format], in the cache folder where the grid
     * previews and their placeholder picture are kept; with [createDirs], the folder is made first.
     */
    fun getFile(format: LayoutFormat, createDirs: Boolean): File {
        val dir = File(appContext.cacheDir, "svgCache")
        if (createDirs) dir.mkdirs()
        val size = "${LayoutFormat.numberFormat.format(format.width)}x${LayoutFormat.numberFormat.format(format.height)}${format.unit}"
        return File(dir, "grid_${json.length()}_${indexInSet}_${size}_${json.toString().hashCode()}.svg")
    }
}

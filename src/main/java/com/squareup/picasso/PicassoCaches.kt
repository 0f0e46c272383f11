package com.squareup.picasso

import android.content.Context
import java.io.File
import okhttp3.Cache

/** The app's HTTP response cache, in the cache directory, sized as Picasso sizes its own. */
fun getDefaultCache(context: Context): Cache {
    val dir = File(context.applicationContext.cacheDir, "http-cache").apply { mkdirs() }
    return Cache(dir, Utils.calculateDiskCacheSize(dir))
}

/** The cache of Picasso's downloads, in Picasso's own cache directory. */
fun getDefaultPicassoCache(context: Context): Cache {
    val dir = Utils.createDefaultCacheDir(context.applicationContext)
    return Cache(dir, Utils.calculateDiskCacheSize(dir))
}

package com.torlanix.base.utils

import android.app.DownloadManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.torlanix.base.config.NyConfigV2
import java.net.URL
import java.util.concurrent.Executors

/** Loads images from the network into image views, keeping the recent ones in memory. */
class ImageLoader private constructor() {
    private val cache = LruCache<String, Bitmap>(32)
    private val executor = Executors.newFixedThreadPool(2)
    private val main = Handler(Looper.getMainLooper())

    fun displayImage(url: String, view: ImageView) {
        view.tag = url
        cache.get(url)?.let { return view.setImageBitmap(it) }
        executor.execute {
            val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                ?: return@execute
            cache.put(url, bitmap)
            main.post { if (view.tag == url) view.setImageBitmap(bitmap) }
        }
    }

    /** Loads [url] into [view], showing [errorRes] when it can't be loaded; [callback] hears how it went. */
    fun loadImage(url: String, view: ImageView, @androidx.annotation.DrawableRes errorRes: Int, callback: com.squareup.picasso.Callback) {
        view.tag = url
        executor.execute {
            val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            main.post {
                if (view.tag != url) return@post
                if (bitmap != null) view.setImageBitmap(bitmap).also { callback.onSuccess() }
                else view.setImageResource(errorRes).also { callback.onError(IllegalStateException("no image at $url")) }
            }
        }
    }

    /** Shows [url]'s image in [view], [placeholder] until it arrives; [error] when there is no address. */
    fun load(url: String?, view: ImageView, @DrawableRes placeholder: Int, @DrawableRes error: Int) {
        view.setImageResource(if (url == null) error else placeholder)
        if (url != null) displayImage(url, view)
    }

    /** Forgets the images kept in memory. */
    fun clearCache() = cache.evictAll()

    companion object {
        private val instance = ImageLoader()

        @JvmStatic
        fun getInstance(context: Context?) = instance
    }
}

/** Downloads the shop app's installer for builds outside Google Play. */
class DownloadController(private val context: Context) {
    fun startDownload() {
        val url = NyConfigV2.getApkDownloadUrl() ?: return
        val request = DownloadManager.Request(Uri.parse(url))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}

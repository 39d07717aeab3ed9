/*
 * Installs a process-wide Coil image loader and holds back the wrapped UI until that is done.
 * DCInitializer runs setupCoil inside a LaunchedEffect keyed on Unit, so it runs once per entry
 * into composition. It then sets a remembered flag, which recomposes and shows the content. The
 * loader uses an ImageDecoder-based decoder, a memory cache of a quarter of available memory, a
 * disk cache, and an OkHttp client with its own HTTP cache.
 */
package com.quasatra.app.androiduicore.presentation.context

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import coil.Coil
import coil.ImageLoader
import coil.decode.ImageDecoderDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import okhttp3.Cache
import okhttp3.OkHttpClient
import kotlin.io.resolve

@Composable
fun DCInitializer(
    context: Context,
    content: @Composable () -> Unit
) {
    var isInitialized by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        setupCoil(context)
        isInitialized = true
    }

    // The first frame is empty, so content never issues image requests before Coil.setImageLoader
    // has run.
    if (isInitialized) {
        content()
    }
}

private fun setupCoil(context: Context) {
    val imageLoader = ImageLoader.Builder(context).apply {
        components {
            add(ImageDecoderDecoder.Factory())
        }
        memoryCache {
            MemoryCache.Builder(context)
                .maxSizePercent(0.25)
                .build()
        }
        diskCache {
            setupDiskCache(context)
        }
        okHttpClient {
            setupHttpClient(context)
        }
    }
    .build()

    Coil.setImageLoader(imageLoader)
}

private fun setupDiskCache(context: Context) = DiskCache.Builder()
    .directory(context.cacheDir.resolve("image_cache"))
    .maxSizePercent(0.02)
    .build()

/**
 * 50L * 1024L * 1024L is 52,428,800 bytes.
 */
private fun setupHttpClient(context: Context) = OkHttpClient.Builder()
    .cache(
        Cache(
            directory = context.cacheDir.resolve("http_cache"),
            maxSize = 50L * 1024L * 1024L
        )
    )
    .build()

package com.torlanix.base.utils

import android.content.Context
import android.view.LayoutInflater

object ContextUtils {
    fun getLayoutInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

    fun getImageLoader(context: Context): ImageLoader = ImageLoader.getInstance(context)
}

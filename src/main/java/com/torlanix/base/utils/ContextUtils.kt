/*
 * Small helpers that work from a context: inflating layouts, the shared image loader, short toasts
 * and the location-service check.
 */
package com.torlanix.base.utils

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.view.LayoutInflater
import android.widget.Toast

object ContextUtils {
    fun getLayoutInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

    /**
     * Every context gets the same shared loader, so all callers share its in-memory cache of
     * recent images.
     */
    fun getImageLoader(context: Context): ImageLoader = ImageLoader.getInstance(context)

    /**
     * Just showToast, with the activity as its context.
     */
    fun showMessage(activity: Activity, message: String) = showToast(activity, message)

    @JvmStatic
    fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    /** Whether the device's location service (GPS) is on. */
    fun isLocationServiceEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}

package com.torlanix.base.utils

import android.app.Activity
import android.content.ContextWrapper
import android.view.View

object ViewUtils {
    /** The activity that shows [view] (through any context wrappers). */
    fun getActivity(view: View): Activity {
        var context = view.context
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        return context
    }
}

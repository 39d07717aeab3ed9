package com.torlanix.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.torlanix.TorlaNixApp

/** The app's analytics events, sent to Firebase Analytics. */
class AnalyticsManager private constructor() {
    private val firebase get() = FirebaseAnalytics.getInstance(TorlaNixApp.getAppContext())

    fun trackMainPageOpen() = firebase.logEvent("main_page_open", null)

    /** A click: what was clicked ([category], [action], [label]) on which [page], with its item id and link. */
    fun trackClickEvent(category: String?, action: String?, label: String?, page: String?, itemId: String?, url: String?) {
        val params = Bundle()
        mapOf("category" to category, "action" to action, "label" to label, "page" to page, "item_id" to itemId, "url" to url)
            .forEach { (key, value) -> if (value != null) params.putString(key, value) }
        firebase.logEvent("click", params)
    }

    /** A screen was shown: its [screenName], with the [screenClass] and [itemId] it shows when given. */
    fun sendScreenView(screenName: String, screenClass: String?, itemId: String?) {
        val params = Bundle().apply { putString("screen_name", screenName) }
        screenClass?.let { params.putString("screen_class", it) }
        itemId?.let { params.putString("item_id", it) }
        firebase.logEvent("screen_view", params)
    }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

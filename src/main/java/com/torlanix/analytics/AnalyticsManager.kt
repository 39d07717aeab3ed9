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

    /** A screen shown: its analytics name, its title and where it was opened from ([source]). */
    fun logScreenView(screenName: String, title: String, source: String?) =
        firebase.logEvent("screen_view", bundleOf("screen_name" to screenName, "title" to title, "source" to source))

    /** A switch on [page] to [value] (e.g. a currency) under [locale], from [viewType], with its [item] and [url]. */
    fun logSwitchEvent(page: String, value: String, locale: String, viewType: String, item: String?, url: String?) =
        firebase.logEvent("switch", bundleOf("page" to page, "value" to value, "locale" to locale, "view_type" to viewType, "item" to item, "url" to url))

    private fun bundleOf(vararg pairs: Pair<String, String?>) =
        Bundle().apply { pairs.forEach { (key, value) -> if (value != null) putString(key, value) } }

    companion object {
        private val instance = AnalyticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

package com.torlanix.category.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.graphql.api.Android_smartTagDataQuery

/** A list's smart tags in a row; a tap is counted under the list's page and id ([setTrackingInfo]). */
class SmartTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var page = ""
    private var listId = ""

    fun setTrackingInfo(page: String, listId: String) {
        this.page = page
        this.listId = listId
    }

    /** Shows [tags]; with [hideWhenEmpty] an empty list hides the row. */
    fun setTags(tags: List<Android_smartTagDataQuery.Tag>, hideWhenEmpty: Boolean) {
        removeAllViews()
        val padding = (6 * resources.displayMetrics.density).toInt()
        tags.forEach { tag ->
            addView(TextView(context).apply {
                text = tag.name
                setPadding(padding, padding, padding, padding)
                setOnClickListener { AnalyticsManager.getInstance().trackClickEvent(page, "smart_tag", tag.name, page, listId, null) }
            })
        }
        if (hideWhenEmpty) visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
    }
}

/*
 * Binds one NotifyMessage into three text views, each looked up once in the constructor. bind can
 * run many times on the same holder as rows are recycled.
 */
package com.torlanix.notify.viewholder

import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.data.model.NotifyMessage
import java.util.Date

/** A notify message's row: its title, text and the date it was sent. */
class NotifyViewHolder(view: View) : MultiViewHolder<NotifyMessage>(view) {
    private val title: TextView = view.findViewById(R.id.notify_item_title)
    private val content: TextView = view.findViewById(R.id.notify_item_content)
    private val date: TextView = view.findViewById(R.id.notify_item_date)

    override fun bind(item: NotifyMessage) {
        title.text = item.Title
        content.text = item.Content
        // A message with no DateTime sets an empty date rather than keeping the text of a recycled
        // row. A dated message uses the device's short date format.
        date.text = item.DateTime?.let { DateFormat.getDateFormat(itemView.context).format(Date(it.getTimeLong())) }.orEmpty()
    }
}

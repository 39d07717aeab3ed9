/*
 * Sends a title and a link to the system share chooser as a text/plain ACTION_SEND. Builder
 * collects the two values, each empty by default, and build creates the NyShare.
 */
package com.torlanix.share

import android.app.Activity
import android.content.Context
import android.content.Intent

/** A link to share with its title, through the system's share sheet. */
class NyShare private constructor(private val title: String, private val link: String) {

    fun share(context: Context?) {
        // With a null context, nothing is shared.
        context ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, "$title $link")
        // The chooser is titled with the same title.
        context.startActivity(Intent.createChooser(send, title))
    }

    /**
     * The Activity form only passes the activity on to share.
     */
    fun show(activity: Activity?) = share(activity)

    class Builder {
        private var title = ""
        private var link = ""

        fun setTitle(title: String) = apply { this.title = title }

        fun setLink(link: String) = apply { this.link = link }

        fun build() = NyShare(title, link)
    }
}

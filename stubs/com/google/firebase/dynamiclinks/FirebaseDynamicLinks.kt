// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): builds the long form of a dynamic link
// (the domain prefix with the deep link as its "link" parameter) where Firebase's service would shorten it.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task

class FirebaseDynamicLinks private constructor() {
    fun createDynamicLink() = DynamicLink.Builder()

    companion object {
        private val instance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DynamicLink {
    class Builder {
        private var link: Uri? = null
        private var prefix: String? = null

        fun setLink(link: Uri) = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String) = apply { this.prefix = prefix }

        fun buildShortDynamicLink(): Task<ShortDynamicLink> {
            val link = link ?: return Task(null, IllegalStateException("no link"))
            val prefix = prefix ?: return Task(null, IllegalStateException("no domain prefix"))
            return Task(ShortDynamicLink(Uri.parse(prefix).buildUpon().appendQueryParameter("link", link.toString()).build()), null)
        }
    }
}

class ShortDynamicLink(val shortLink: Uri)

package com.torlanix.fanpage.event

import com.torlanix.base.facebook.model.FBData

/** A link tapped in a post's text. */
class FanpageTextLinkClickEvent(val link: String)

/** A tap on a part of [data]'s card, of one of the kinds below ([clickType]). */
class FanpageViewClickEvent(val data: FBData, val clickType: Int) {
    companion object {
        /** The page's name: the fan page on Facebook. */
        const val FANPAGE = 1

        /** The post's text: the post on Facebook. */
        const val POST = 2

        /** The post's picture: its photos, video or link. */
        const val MEDIA = 3

        /** The post's link row: the link in the app. */
        const val NAVI_LINK = 4

        /** The comment button: the post with its comments (a YouTube video plays instead). */
        const val COMMENT = 5
    }
}

package com.torlanix.base.firebase

import android.net.Uri
import com.torlanix.base.config.NyConfigV2

/** What a dynamic link opens: [link], a page of the shop's site. */
class DynamicLinkParameters(val link: String)

/** The shop's dynamic (share) links, which open the app at their page where it is installed. */
object DynamicLinkUtils {
    /** The long dynamic link of [parameters] on the shop's link domain; the page's own link when the shop has none. */
    suspend fun createDynamicLink(parameters: DynamicLinkParameters): String {
        val domain = NyConfigV2.getFdlDomain().ifEmpty { return parameters.link }
        return Uri.Builder().scheme("https").authority(domain).appendQueryParameter("link", parameters.link).build().toString()
    }
}

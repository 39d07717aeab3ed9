package com.torlanix.base.firebase

import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.torlanix.R
import com.torlanix.TorlaNixApp
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/** What a shared dynamic link opens: [url] (on the shop's or the DC app's site). */
class DynamicLinkParameters(val url: String)

object DynamicLinkUtils {
    /** A short dynamic link (under the app's link domain) that opens [params]' page in the app, or on the web without it. */
    suspend fun createDynamicLink(params: DynamicLinkParameters): String = suspendCancellableCoroutine { cont ->
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse(params.url))
            .setDomainUriPrefix(TorlaNixApp.getAppContext().getString(R.string.dynamic_link_domain))
            .buildShortDynamicLink()
            .addOnSuccessListener { cont.resume(it.shortLink.toString()) }
            .addOnFailureListener { cont.resumeWithException(it) }
    }
}

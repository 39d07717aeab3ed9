package com.torlanix.floatingtoolbox.view

import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.torlanix.IdManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.web.WebViewCookieProcessor

/** How the chat-bot sheet reaches one chat vendor's web chat. */
interface ChatBotVendorStrategy {
    /** The chat page; [extra] is passed on to the vendor as the conversation's reference. */
    fun getUrl(context: Context, extra: String?): String

    /** Readies [webView] for the vendor's page; the page's close button calls [onClose]. */
    fun setup(webView: WebView, context: Context, onClose: () -> Unit)

    fun applyCookies(cookieProcessor: WebViewCookieProcessor)
}

/**
 * A vendor's web chat at the vendor's address (the remote config's, else the shop server's) under its own path,
 * for the shop's [token] at the vendor. The page is a web chat, so it gets the shop site's cookies and a
 * `window.ChatBot.close()` bridge.
 */
class WebChatVendorStrategy(private val path: String) : ChatBotVendorStrategy {
    override fun getUrl(context: Context, extra: String?): String {
        val config = NyConfigV2.chatConfig
        val base = config.url.ifEmpty { ApiClients.baseUrl() }.trimEnd('/')
        return Uri.parse("$base/chat/$path").buildUpon()
            .appendQueryParameter("token", config.token)
            .appendQueryParameter("visitor", IdManager().getGuid())
            .apply { extra?.let { appendQueryParameter("ref", it) } }
            .build().toString()
    }

    override fun setup(webView: WebView, context: Context, onClose: () -> Unit) {
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun close() {
                webView.post(onClose)
            }
        }, "ChatBot")
    }

    override fun applyCookies(cookieProcessor: WebViewCookieProcessor) = cookieProcessor.apply()
}

/** Picks the chat vendor's strategy by the vendor's name in the remote config; the shop's own chat otherwise. */
class ChatBotVendorFactory private constructor() {
    fun create(vendor: String): ChatBotVendorStrategy =
        WebChatVendorStrategy(if (vendor == "Omnichat") "omnichat" else "shop")

    companion object {
        val instance = ChatBotVendorFactory()
    }
}

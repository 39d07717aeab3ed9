package com.torlanix.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.torlanix.R

/** A web page of the shop's site with controls to go back and reload. */
abstract class WebViewWithControlsFragment : Fragment() {
    var webView: WebView? = null
        private set
    private var controls: View? = null
    private var backButton: Button? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val web = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) = this@WebViewWithControlsFragment.onPageFinished(url)
            }
        }
        webView = web
        val back = Button(context).apply { setText(R.string.web_controls_back); setOnClickListener { web.goBack() } }
        val reload = Button(context).apply { setText(R.string.web_controls_reload); setOnClickListener { web.reload() } }
        backButton = back
        controls = LinearLayout(context).apply { addView(back); addView(reload) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Placed in a page of its own (e.g. under the checkout's steps), it takes the room left.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            addView(controls)
            addView(web, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    /** A page finished loading: back is offered when there is a page to go back to. */
    protected open fun onPageFinished(url: String) {
        backButton?.isEnabled = webView?.canGoBack() == true
    }

    /** The cart page has its own step tabs: the web controls step aside. */
    fun onShoppingCartPageShown() {
        controls?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.destroy()
        webView = null
    }
}

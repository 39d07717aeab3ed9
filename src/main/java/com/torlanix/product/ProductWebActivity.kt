package com.torlanix.product

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torlanix.R
import com.torlanix.product.productplus.viewholders.ProductWebView

/**
 * A web page of the shop's site opened from the product page (spec chart, bundle, add-ons, staff board): extras
 * "url" and "title" (the page's own title when none).
 */
class ProductWebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_web)
        val toolbar = findViewById<Toolbar>(R.id.product_web_toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        val web = findViewById<ProductWebView>(R.id.product_web_view)
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                if (intent.getStringExtra("title") == null) toolbar.title = view.title
            }
        }
        toolbar.title = intent.getStringExtra("title")
        intent.getStringExtra("url")?.let(web::loadUrl)
    }
}

/** The product's images full screen, from extra "images" at "index"; going back reports the image shown last ("resultExtraPageIndex"). */
class ProductImageViewerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val images = intent.getStringArrayListExtra("images").orEmpty().map { com.torlanix.base.views.overlapimage.OverlapImage(it.removePrefix("https:")) }
        val pager = androidx.viewpager2.widget.ViewPager2(this)
        pager.adapter = com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter(images) { _, _ -> finish() }
        pager.setCurrentItem(intent.getIntExtra("index", 0), false)
        pager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setResult(RESULT_OK, android.content.Intent().putExtra("resultExtraPageIndex", position))
            }
        })
        setContentView(pager)
    }
}

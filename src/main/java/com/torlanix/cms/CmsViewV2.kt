/*
 * A ScrollView whose single LinearLayout child is cleared and refilled from the parsed modules on
 * each successful load. Resume (until a load has succeeded), retry and refresh all run the same
 * load. Each load cancels the request before it, so only the newest answer reaches the views. A
 * disabled CMS, a missing hash code and a failed request all end in the same failure path. Banner
 * sizes follow the screen width in pixels.
 */
package com.torlanix.cms

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.utils.htmlSpanner.HtmlSpanner
import com.torlanix.data.model.cms.model.CmsModuleWrapper
import com.torlanix.data.model.cms.model.data.CmsBannerMaterial
import com.torlanix.data.model.cms.model.data.CmsBlogB
import com.torlanix.data.model.cms.model.data.CmsBlogList
import com.torlanix.data.model.cms.model.data.CmsHeaderB
import com.torlanix.data.model.cms.model.data.CmsStaffBoard
import com.torlanix.data.model.cms.model.data.CmsTitle
import com.torlanix.data.model.cms.parser.CmsDataParserFactory
import com.torlanix.floatingtoolbox.FloatingToolboxOwner
import com.torlanix.sidebar.helper.MemberHelper
import com.torlanix.utils.ActivityNavUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A CMS page ([pageHashCode]) of the shop: loads it from the server on the first resume, shows its modules (header
 * banners, blog lists, blog texts, staff boards) in order, and reports its title and description to the
 * [setCustomPageListener] listener. A failed load hides this view (the page's retry button shows beneath it), asks
 * the [toolboxOwner] to hide its toolbox and reports the error; a refresh reloads and then tells
 * [setOnCmsViewRefreshedListener]'s listener. Links of banners and articles open through the app's links.
 */
class CmsViewV2(
    context: Context,
    @Suppress("UNUSED_PARAMETER") type: CmsType,
    private val pageHashCode: String?,
    @Suppress("UNUSED_PARAMETER") memberHelper: MemberHelper,
    private val toolboxOwner: FloatingToolboxOwner,
    @Suppress("UNUSED_PARAMETER") shareListener: OnMenuShareClickListener,
) : ScrollView(context), ICmsView {
    /**
     * The ScrollView's only direct child. Every module's views are added here.
     */
    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Checks whether CMS is enabled, loads pictures and works out banner heights from an image's
     * size.
     */
    private val helper = CmsViewHelper()
    private var refreshedListener: OnCmsViewRefreshedListener? = null
    private var pageListener: CustomPageListener? = null
    /**
     * The running page request. Each load replaces it, and onStop disposes it.
     */
    private var request: Disposable? = null
    /**
     * Set only when a page arrives, so every resume after a failure tries again. Retry and refresh
     * load whatever this holds.
     */
    private var loaded = false

    init {
        setBackgroundColor(Color.WHITE)
        addView(content)
    }

    fun setOnCmsViewRefreshedListener(listener: OnCmsViewRefreshedListener) {
        refreshedListener = listener
    }

    fun setCustomPageListener(listener: CustomPageListener) {
        pageListener = listener
    }

    override fun retry() = load()

    override fun onRefresh() = load()

    override fun onResume() {
        if (!loaded) load()
    }

    /** Drops a load still under way. */
    override fun onStop() {
        // Leaves loaded as it is, so a load cut off here is started again on the next resume.
        request?.dispose()
    }

    private fun load() {
        // Sends no request. The failure is shown and reported, and the refreshed listener is still
        // called, as on any failure.
        if (!helper.isCmsEnabled() || pageHashCode == null) return fail(context.getString(R.string.cms_page_unavailable))
        // Drops any request still running, so an older answer cannot overwrite a newer one.
        request?.dispose()
        // Answers are handled on the main thread because onNext changes views.
        request = ApiClients.retrofit().create(CmsApiService::class.java).getPage(NyConfigV2.getShopId(), pageHashCode)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : NySubscriber<JsonObject>() {
                override fun onNext(page: JsonObject) {
                    loaded = true
                    showPage(true)
                    // ImageRoutePath may be absent and is passed as null then. Modules, Title and
                    // Description are read with no such check.
                    show(CmsDataParserFactory.parsePage(page.getAsJsonArray("Modules"), page.get("ImageRoutePath")?.asString))
                    pageListener?.setTitle(page.get("Title").asString)
                    pageListener?.setDescription(page.get("Description").asString)
                    // Called after the new content and the title are in place.
                    refreshedListener?.onCmsViewRefreshed()
                }

                override fun onError(e: Throwable) {
                    // The exception itself is not shown. The user sees the same fixed message as
                    // when CMS is unavailable.
                    fail(context.getString(R.string.cms_page_unavailable))
                }
            })
    }

    /**
     * Shows this view, or hides it for the error state, whose retry button (layout invisible_sale_page, beside this
     * view's container) shows then only.
     */
    private fun showPage(shown: Boolean) {
        // The retry button is looked for two levels up and is given the opposite visibility. If
        // there is no such parent or button, only this view changes.
        visibility = if (shown) View.VISIBLE else View.GONE
        (parent?.parent as? View)?.findViewById<View>(R.id.retryButton)?.visibility = if (shown) View.GONE else View.VISIBLE
    }

    private fun fail(message: String) {
        showPage(false)
        toolboxOwner.hideFloatingToolbox()
        pageListener?.showErrorDialog(message)
        refreshedListener?.onCmsViewRefreshed()
    }

    private fun show(modules: List<CmsModuleWrapper<*>>) {
        // Cleared first, so a reload or refresh replaces the modules instead of adding them a
        // second time.
        content.removeAllViews()
        // A module whose data matches none of the types below adds nothing.
        modules.forEach { module ->
            when (val data = module.data) {
                is CmsHeaderB -> showHeader(data)
                is CmsBlogList -> {
                    title(data.title)
                    data.blogItemList.forEach { item ->
                        item.imageInfo?.let { image -> banner(image.imageUrlMobile, image.mobileImageInfo?.width ?: 0, image.mobileImageInfo?.height ?: 0, item.linkUrl) }
                        // The title row opens the article's link, and so does its banner.
                        text(item.articleTitle, bold = true).setOnClickListener { ActivityNavUtils.openUrl(context, item.linkUrl) }
                        // A tag or intro is added only when its flag is on. Each is its own row
                        // under the title.
                        if (item.isEnableTag) text(item.tagText, bold = false).setTextColor(TAG_COLOR)
                        if (item.isEnableArticleIntro) text(item.articleIntro, bold = false)
                    }
                }
                is CmsBlogB -> {
                    title(data.title)
                    // The HTML is turned into styled text and is not clickable as a whole.
                    content.addView(TextView(context).apply { text = HtmlSpanner().fromHtml(data.detail.contents); pad() })
                    // The "more" button is added only when the detail has a non-empty link.
                    if (data.detail.buttonUrl.isNotEmpty()) {
                        content.addView(Button(context).apply {
                            setText(R.string.cms_more)
                            setOnClickListener { ActivityNavUtils.openUrl(context, data.detail.buttonUrl) }
                        })
                    }
                }
                is CmsStaffBoard -> {
                    title(data.title)
                    // Every card opens the board's forwardUrl, not a link of its own.
                    data.dataList.forEach { card ->
                        card.picUrl?.let { banner(it, 0, 0, data.forwardUrl) }
                        // Card pictures have no size, so each is half the page width tall.
                        text(card.staffName, bold = false).setOnClickListener { ActivityNavUtils.openUrl(context, data.forwardUrl) }
                    }
                }
            }
        }
    }

    /** The carousel's banners side by side (scrolled sideways), then the static banners, each as wide as the page. */
    private fun showHeader(header: CmsHeaderB) {
        // The carousel is built only when the helper finds a material at index 0. Each of its
        // banners is a full page wide, so one fills the screen at a time.
        if (helper.hasMaterialAt(header.carouselItems, 0)) {
            val carousel = LinearLayout(context)
            header.carouselItems.forEach { carousel.addView(bannerView(it), LinearLayout.LayoutParams(pageWidth(), height(it))) }
            content.addView(HorizontalScrollView(context).apply { addView(carousel) })
        }
        // Static banners stack vertically under the carousel, each at the height its own size
        // gives.
        header.items.forEach { content.addView(bannerView(it), LinearLayout.LayoutParams(pageWidth(), height(it))) }
    }

    private fun bannerView(item: CmsBannerMaterial) = ImageView(context).apply {
        contentDescription = item.altText
        helper.loadImage(context, this, item.imgUrl, ImageView.ScaleType.CENTER_CROP, item.imgUrl != null)
        setOnClickListener { ActivityNavUtils.openUrl(context, item.naviTargetUrl) }
    }

    private fun banner(url: String?, width: Int, height: Int, link: String?) {
        val image = ImageView(context).apply {
            helper.loadImage(context, this, url, ImageView.ScaleType.CENTER_CROP)
            setOnClickListener { ActivityNavUtils.openUrl(context, link) }
        }
        // Width 0 stands for an unknown size: on a 1080px-wide screen the banner is then 540px
        // tall. Otherwise the helper scales the height to the page width.
        content.addView(image, LinearLayout.LayoutParams(pageWidth(), if (width > 0) helper.calculateBannerHeight(height, width, pageWidth()) else pageWidth() / 2))
    }

    private fun height(item: CmsBannerMaterial) = helper.calculateBannerHeight(item.imgHeight, item.imgWidth, pageWidth())

    /**
     * The whole display's width, not this view's. Banners assume the view spans the screen.
     */
    private fun pageWidth() = resources.displayMetrics.widthPixels

    private fun title(title: CmsTitle) {
        // A title is shown only when it is turned on. It is bold unless a text style says
        // otherwise, and the style's font size is set in sp.
        if (title.isTurnOn) text(title.title, bold = title.textStyle?.bold ?: true).apply { title.textStyle?.let { textSize = it.fontSize.toFloat() } }
    }

    /**
     * Adds the row to the content itself and returns it, so callers can add a click or colour
     * afterwards.
     */
    private fun text(value: String?, bold: Boolean): TextView = TextView(context).apply {
        text = value
        if (bold) setTypeface(typeface, Typeface.BOLD)
        pad()
        content.addView(this)
    }

    private fun TextView.pad() {
        // 12dp at the sides and half that at top and bottom: at density 3 that is 36px and 18px.
        val space = (PADDING_DP * resources.displayMetrics.density).toInt()
        setPadding(space, space / 2, space, space / 2)
    }

    private companion object {
        const val PADDING_DP = 12
        /**
         * The hex literal is too big for an Int, so it is a Long. toInt keeps its low 32 bits,
         * which are the ARGB colour.
         */
        const val TAG_COLOR = 0xFFE65100.toInt()
    }
}

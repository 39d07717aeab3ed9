/*
 * Binds each first-screen row model to its view. The pager row builds an image pager, prices,
 * tags, review text, group buttons and a video or YouTube entry. The other holders fill a title, a
 * list of texts, a carousel or product cards. Holders that list items clear their container and
 * rebuild it on every bind, so a recycled view never keeps the previous row's children. Taps go
 * out through the model's own callback, through the ProductFirstScreenAdapter set on the pager
 * holder, or straight to navigation.
 */
package com.torlanix.product.firstscreen.viewholder

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.torlanix.R
import com.torlanix.base.helper.YoutubeVideoHelper
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.product.secondscreen.ui.YoutubeThumbnailImageView
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.product.ProductDeliveryLayout
import com.torlanix.product.firstscreen.ProductFirstScreenAdapter
import com.torlanix.product.firstscreen.model.AddOnsModel
import com.torlanix.product.firstscreen.model.ProductAdModel
import com.torlanix.product.firstscreen.model.ProductApplicableActivityHeaderModel
import com.torlanix.product.firstscreen.model.ProductBrandTagModel
import com.torlanix.product.firstscreen.model.ProductDeliveryModel
import com.torlanix.product.firstscreen.model.ProductDividerModel
import com.torlanix.product.firstscreen.model.ProductPleasePullUpModel
import com.torlanix.product.firstscreen.model.ProductRecommendProductModel
import com.torlanix.product.firstscreen.model.ProductSKUModel
import com.torlanix.product.firstscreen.model.ProductSmartTagModel
import com.torlanix.product.firstscreen.model.ProductSpecChartModel
import com.torlanix.product.firstscreen.model.ProductStaffBoardModel
import com.torlanix.product.firstscreen.model.ProductStoreStockModel
import com.torlanix.product.firstscreen.model.ProductViewPagerModel
import com.torlanix.product.firstscreen.model.SalePageBundleModel
import com.torlanix.product.firstscreen.ui.additionalpurchase.AddOnsCarousel
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel
import com.torlanix.product.ui.ProductSmallTagView
import com.torlanix.productbrand.category.BrandPageFragment
import com.torlanix.productcard.view.ProductCardView
import com.torlanix.ui.compose.reusable.AndroidViewPool
import com.torlanix.utils.ActivityNavUtils

/** Adds a tappable text to [container] for each of [texts]; a tap runs [open] with it (by default, searches the shop for it). */
private fun showSearchTags(
    container: LinearLayout,
    texts: List<String>,
    open: (Context, String) -> Unit = { context, text -> ActivityNavUtils.navigateToSearchResult(context, text, false, null, null, false) },
) {
    // Cleared first because the same container is bound again for other rows; without it, each
    // bind would append a second set of tags.
    container.removeAllViews()
    texts.forEach { text ->
        container.addView(TextView(container.context).apply {
            this.text = text
            setPadding(16, 8, 16, 8)
            // Each view captures its own text, so a tap opens that tag's text; [open] receives the
            // TextView's context.
            setOnClickListener { open(context, text) }
        })
    }
}

/**
 * The pager row: images (a tap opens the image viewer), the video button (a YouTube video: its thumbnail), title, prices, tags, review summary,
 * regular order and the other sale pages of the group.
 */
class ProductPagerViewHolder(itemView: View) : MultiViewHolder<ProductViewPagerModel>(itemView) {
    interface OnPagerViewHolderItemClickListener {
        fun onVideoClick(videoUrl: String)
        fun onYoutubeClick(youtubeUrl: String)
    }

    fun interface OnPagerImagePageSelected {
        fun onPageSelected(position: Int)
    }

    /**
     * Set by the owning adapter after creation. Every tap, page change and group choice is read
     * through it when it happens, so while it is null those events are dropped and the selected
     * page falls back to 0.
     */
    var adapter: ProductFirstScreenAdapter? = null
    private val pager: ViewPager2 = itemView.findViewById(R.id.viewholder_product_pager_pager)

    init {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Registered once in init rather than in bind, so rebinding with a new pager
                // adapter doesn't stack callbacks.
                adapter?.onPagerImagePageSelected?.onPageSelected(position)
            }
        })
    }

    override fun bind(item: ProductViewPagerModel) {
        val salePage = item.salePage
        // Each image URL gets ".png" appended here, and ProductImagePagerAdapter later puts
        // "https:" in front of it when it loads.
        val images = salePage.imageList.map { OverlapImage(it.PicUrl + ".png") }
        // A new pager adapter is made on every bind, and it gets the restricted flag before any
        // page binds, so a changed image list or restriction is picked up.
        pager.adapter = ProductImagePagerAdapter(images, adapter?.onPagerImageClickListener).apply { isRestricted = salePage.isRestricted() }
        // Jumps without animation to the page the adapter remembers, instead of scrolling there
        // from the first page.
        pager.setCurrentItem(adapter?.selectedPageIndex ?: 0, false)
        itemView.findViewById<TextView>(R.id.product_pager_title).text = salePage.title
        val format = itemView.context.getString(R.string.product_card_price_format)
        // The listing's promotion price wins over the page price when present, and it is also the
        // price the suggested price is compared with.
        val price = item.listingInfo?.promotionPrice ?: salePage.price
        itemView.findViewById<TextView>(R.id.product_pager_price).text = String.format(format, price)
        itemView.findViewById<TextView>(R.id.product_pager_suggest_price).apply {
            // The suggested price shows only when it is strictly higher. With a price of 800, a
            // suggested 1000 shows 1000 struck through, and a suggested 800 leaves the text blank.
            text = if (salePage.suggestPrice > price) String.format(format, salePage.suggestPrice) else ""
            // OR-ing the flag keeps the other paint flags and does no harm when repeated on
            // rebinds.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        val tags = itemView.findViewById<LinearLayout>(R.id.product_pager_tags)
        tags.removeAllViews()
        item.tags.forEach { tag -> tags.addView(ProductSmallTagView(itemView.context, null).apply { setText(tag) }) }
        // With no reviews (count 0) the text is empty rather than showing a zero rating.
        itemView.findViewById<TextView>(R.id.product_pager_review).text = item.reviewPreview.takeIf { it.count > 0 }
            ?.let { itemView.context.getString(R.string.product_review_preview, it.rating, it.count) }.orEmpty()
        itemView.findViewById<TextView>(R.id.product_pager_regular_order).text = item.regularOrderProvider?.description.orEmpty()
        val group = itemView.findViewById<LinearLayout>(R.id.product_pager_group)
        group.removeAllViews()
        salePage.salePageGroupList.forEach { other ->
            group.addView(Button(itemView.context).apply {
                text = other.name
                // The button of the page being shown is disabled, so only the group's other pages
                // can be picked.
                isEnabled = other.salePageId != salePage.salePageId
                // Passes the chosen page's id to the adapter's callback; the row itself doesn't
                // switch pages.
                setOnClickListener { adapter?.onSalePageGroupSelected?.invoke(other.salePageId) }
            })
        }
        val video = salePage.videoUrl
        // A non-null id marks the video as YouTube, and the two visibility rules below depend on
        // it, so the button and the thumbnail are never both visible. A null URL hides both, a
        // YouTube URL shows only the thumbnail, and any other non-empty URL shows only the button.
        val youtubeId = video?.let { YoutubeVideoHelper(it).getVideoId() }
        itemView.findViewById<Button>(R.id.product_pager_video).apply {
            visibility = if (video.isNullOrEmpty() || youtubeId != null) View.GONE else View.VISIBLE
            setOnClickListener { adapter?.onPagerViewHolderItemClickListener?.onVideoClick(video!!) }
        }
        itemView.findViewById<YoutubeThumbnailImageView>(R.id.product_pager_youtube_thumbnail).apply {
            visibility = if (youtubeId == null) View.GONE else View.VISIBLE
            // The thumbnail is fetched from YouTube by the video id, not taken from the sale
            // page's images.
            youtubeId?.let { ImageLoader.getInstance(context).displayImage("https://img.youtube.com/vi/$it/hqdefault.jpg", this) }
            setOnClickListener { adapter?.onPagerViewHolderItemClickListener?.onYoutubeClick(video!!) }
        }
    }
}

/** A row with a title and a chevron; its tap is the first screen's. */
abstract class OptionsBarViewHolder<T>(itemView: View) : MultiViewHolder<T>(itemView) {
    /**
     * Every options bar layout must contain this id; the subclasses only set its text.
     */
    protected val title: TextView = itemView.findViewById(R.id.product_options_bar_title)
}

class ProductPageSKUViewHolder(itemView: View) : OptionsBarViewHolder<ProductSKUModel>(itemView) {
    override fun bind(item: ProductSKUModel) {
        title.setText(R.string.product_sku_row_title)
        // Read on every bind, so after ProductSKUModel.setEnabled the row changes only once it is
        // bound again. A disabled row is drawn at 0.4 alpha.
        itemView.isEnabled = item.isEnabled()
        itemView.alpha = if (item.isEnabled()) 1f else 0.4f
    }
}

class ProductSpecChartViewHolder(itemView: View) : OptionsBarViewHolder<ProductSpecChartModel>(itemView) {
    override fun bind(item: ProductSpecChartModel) {
        // A null title falls back to the default spec chart string.
        title.text = item.title ?: itemView.context.getString(R.string.product_spec_chart)
    }
}

class ProductStoreStockViewHolder(itemView: View) : OptionsBarViewHolder<ProductStoreStockModel>(itemView) {
    override fun bind(item: ProductStoreStockModel) {
        title.text = item.title
    }
}

/** The bundle's sale pages, each marked when sold out or closed. */
class SalePageBundleViewHolder(itemView: View) : MultiViewHolder<SalePageBundleModel>(itemView) {
    override fun bind(item: SalePageBundleModel) {
        val list = itemView.findViewById<LinearLayout>(R.id.salepage_bundle_list)
        list.removeAllViews()
        item.bundles.forEach { bundle ->
            list.addView(TextView(itemView.context).apply {
                // Sold-out and closed bundles share one format that wraps the title; available
                // bundles show the bare title.
                text = if (bundle.isSoldOut || bundle.isClosed) context.getString(R.string.product_bundle_unavailable, bundle.title) else bundle.title
            })
        }
    }
}

/** The payment icons ([ProductDeliveryLayout]) and the free-shipping tag. */
class ProductDeliveryViewHolder(itemView: View) : MultiViewHolder<ProductDeliveryModel>(itemView) {
    override fun bind(item: ProductDeliveryModel) {
        itemView.findViewById<ProductDeliveryLayout>(R.id.product_delivery_pay_types).setPayProfiles(item.payProfiles)
        // A null tag clears the text rather than keeping an older row's tag.
        itemView.findViewById<TextView>(R.id.product_delivery_free_shipping).text = item.freeShippingTag.orEmpty()
    }
}

class ProductApplicableActivityHeaderViewHolder(itemView: View) : MultiViewHolder<ProductApplicableActivityHeaderModel>(itemView) {
    /**
     * The whole item view must be a TextView; the count fills the header's format string.
     */
    override fun bind(item: ProductApplicableActivityHeaderModel) {
        (itemView as TextView).text = itemView.context.getString(R.string.product_applicable_activities, item.count)
    }
}

class ProductApplicableActivityDetailViewHolder(itemView: View) : MultiViewHolder<ProductApplicableActivityDetailViewModel>(itemView) {
    override fun bind(item: ProductApplicableActivityDetailViewModel) {
        (itemView as TextView).text = item.getDetail().title
    }
}

class ProductAdViewHolder(itemView: View) : MultiViewHolder<ProductAdModel>(itemView) {
    override fun bind(item: ProductAdModel) {
        (itemView as TextView).text = item.text
    }
}

class ProductBrandTagViewHolder(itemView: View) : MultiViewHolder<ProductBrandTagModel>(itemView) {
    /**
     * Brand names go through showSearchTags with a brand-page route in place of its default
     * search.
     */
    override fun bind(item: ProductBrandTagModel) =
        showSearchTags(itemView as LinearLayout, item.brands.map { it.name }) { context, name -> BrandPageFragment.route(name).navigate(context) }
}

class ProductSmartTagViewHolder(itemView: View) : MultiViewHolder<ProductSmartTagModel>(itemView) {
    /**
     * Uses the default action, so tapping a smart tag searches for that tag.
     */
    override fun bind(item: ProductSmartTagModel) = showSearchTags(itemView as LinearLayout, item.tags)
}

/** The staff board: its title and one tappable line per outfit. */
class ProductStaffBoardViewHolder(itemView: View) : MultiViewHolder<ProductStaffBoardModel>(itemView) {
    override fun bind(item: ProductStaffBoardModel) {
        val cards = itemView as LinearLayout
        cards.removeAllViews()
        // The title is the first child and the cards follow in list order; all of them are rebuilt
        // on each bind.
        cards.addView(TextView(itemView.context).apply { text = item.title })
        item.cards.forEach { card ->
            cards.addView(TextView(itemView.context).apply {
                text = card.staffName
                setOnClickListener { item.onCardClick.onClick(card) }
            })
        }
    }
}

/** The add-ons carousel ([AddOnsCarousel]) under its title. */
class AddOnsViewHolder(itemView: View) : MultiViewHolder<AddOnsModel>(itemView) {
    /**
     * Created once per holder and handed to every carousel this holder shows, so it outlives each
     * single bind.
     */
    private val pool = AndroidViewPool()

    override fun bind(item: AddOnsModel) {
        itemView.findViewById<TextView>(R.id.product_add_ons_title).text = item.title
        itemView.findViewById<ComposeView>(R.id.product_add_ons_carousel).setContent {
            // When the context isn't a FragmentActivity, the carousel gets null.
            AddOnsCarousel(item.salePageId, item.products.size, item.products, pool, itemView.context as? FragmentActivity)
        }
    }
}

/** The recommended products as product cards, or a spinner while they load. */
class ProductRecommendViewHolder(itemView: View) : MultiViewHolder<ProductRecommendProductModel>(itemView) {
    override fun bind(item: ProductRecommendProductModel) {
        // Outside a FragmentActivity the bind stops here and leaves the loading state, title and
        // cards as they were.
        val activity = itemView.context as? FragmentActivity ?: return
        itemView.findViewById<View>(R.id.product_recommend_loading).visibility = if (item.isLoading()) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.product_recommend_title).text = item.getRecommendData().titleText
        val cards = itemView.findViewById<LinearLayout>(R.id.product_recommend_cards)
        cards.removeAllViews()
        // Each product gets a new ProductCardView that observes its own data, with the activity as
        // both ViewModelStoreOwner and LifecycleOwner, at a fixed width of 360 pixels.
        item.getRecommendData().products.forEach { product ->
            cards.addView(ProductCardView(activity).apply { startObserving(activity, activity, product.getProductId()) },
                LinearLayout.LayoutParams(360, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }
}

class ProductPleasePullUpViewHolder(itemView: View) : MultiViewHolder<ProductPleasePullUpModel>(itemView) {
    override fun bind(item: ProductPleasePullUpModel) {
        // INVISIBLE rather than GONE keeps the row's height when the hint is hidden.
        itemView.findViewById<View>(R.id.viewholder_product_please_pull_up_layout).visibility =
            if (item.isVisible()) View.VISIBLE else View.INVISIBLE
    }
}

/** A thin line in the shop's tag colour, faded. */
class ProductDividerViewHolder(itemView: View) : MultiViewHolder<ProductDividerModel>(itemView) {
    override fun bind(item: ProductDividerModel) {
        // Set on every bind, so any background left from another use of the view is replaced.
        itemView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(itemView.context, R.color.cms_color_black_20))
    }
}

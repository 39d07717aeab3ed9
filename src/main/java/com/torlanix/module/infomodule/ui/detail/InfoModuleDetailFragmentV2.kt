/*
 * Shows one info-module item and the products it features. onCreate injects the presenter and data
 * source, then builds the product-card view model over that data source. onCreateView sets up a
 * two-column product grid, attaches the presenter and starts the load with the id and type from
 * the arguments. The presenter answers through showDetail, showOutdated or showError; each of them
 * hides the progress bar. showDetail also fills the data source's card map before the grid is
 * given its items. newInstance builds the arguments that all of this reads.
 */
package com.torlanix.module.infomodule.ui.detail

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import coil.load
import com.torlanix.base.data.enumator.TargetType
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleDetailArgumentProvider
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.graphql.api.InfoModuleDetailQuery
import com.torlanix.module.infomodule.R
import com.torlanix.module.infomodule.dagger.ComponentProvider
import com.torlanix.module.infomodule.ui.detail.viewholder.InfoModuleGridViewHolder
import com.torlanix.module.infomodule.ui.detail.wrapper.InfoCommonDetailItemListWrapper
import com.torlanix.productcard.repo.DefaultProductCardDataSource
import com.torlanix.productcard.view.ProductCardView
import com.torlanix.productcard.viewmodel.ProductCardViewModel
import com.torlanix.productcard.viewmodel.ProductCardViewModelFactory
import com.torlanix.utils.ActivityNavUtils

/**
 * One info-module item: its title, subtitle and date, then the article's text, the album's pictures or the video
 * (a tap plays it), and the grid of the products it features.
 */
class InfoModuleDetailFragmentV2 : RetrofitActionBarFragment(), InfoModuleDetailPresenter.View {
    /**
     * Set by DetailComponent.inject in onCreate; it must not be read before that.
     */
    lateinit var dataSource: DefaultProductCardDataSource
    /**
     * Set by DetailComponent.inject in onCreate; it must not be used before that.
     */
    lateinit var mPresenter: InfoModuleDetailPresenter

    private lateinit var productCardViewModel: ProductCardViewModel
    private lateinit var root: View
    /**
     * Belongs to the fragment rather than the view, so the same adapter is put on each new
     * RecyclerView.
     */
    private val products = ProductGridAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before the next line, because the view-model factory reads
        // dataSource.
        ComponentProvider.getInfoModuleComponent().detailComponentBuilder().build().inject(this)
        // Scoped to this fragment, so the same view model is returned while the fragment lives,
        // including after a configuration change.
        productCardViewModel = ViewModelProvider(this, ProductCardViewModelFactory(requireContext(), productCardDataSource = dataSource))[ProductCardViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.infomodule_detail_layout, container, false)
        root.findViewById<RecyclerView>(R.id.infomodule_detail_recyclerview).apply {
            // Two products per row.
            layoutManager = GridLayoutManager(context, 2)
            adapter = products
        }
        // Reads the arguments that newInstance put into the fragment.
        val args = InfoModuleDetailArgumentProvider(arguments)
        setActionBarTitle(args.getFromPage())
        // The view is attached before the load starts so that the presenter's callbacks can reach
        // it.
        mPresenter.attachView(this)
        // Runs each time the view is created, so a view rebuilt from the back stack loads the item
        // again.
        mPresenter.loadDetail(args.getInfoModuleId(), args.getTargetType())
        return root
    }

    override fun onDestroy() {
        // Cancels any load still running and drops the view; this happens in onDestroy, not when
        // the view alone is destroyed.
        mPresenter.release()
        super.onDestroy()
    }

    override fun showDetail(detail: InfoModuleDetailQuery.InfoModuleDetail) {
        root.findViewById<View>(R.id.infomodule_detail_progressbar).visibility = View.GONE
        root.findViewById<TextView>(R.id.infomodule_detail_title_txt).text = detail.title
        root.findViewById<TextView>(R.id.infomodule_detail_subtitle_txt).text = detail.subTitle
        // A missing date is formatted as an empty string.
        root.findViewById<TextView>(R.id.infomodule_detail_post_date_txt).text = getString(R.string.infomodule_update_date, detail.publishedDate.orEmpty())
        // The type comes from the arguments, not from the detail. Album and Video each show their
        // own view; any other type shows neither, only the text and the products.
        when (InfoModuleDetailArgumentProvider(arguments).getTargetType()) {
            TargetType.Album.name -> root.findViewById<ViewPager2>(R.id.infomodule_detail_album_viewpager).apply {
                visibility = View.VISIBLE
                // No image list gives a pager with no pages.
                adapter = AlbumAdapter(detail.imageUrls.orEmpty())
            }
            TargetType.Video.name -> root.findViewById<ImageView>(R.id.infomodule_detail_youtube_thumbnail).apply {
                root.findViewById<View>(R.id.infomodule_detail_youtube_group).visibility = View.VISIBLE
                // The first image serves as the video's thumbnail; with no images, null is loaded.
                load(detail.imageUrls?.firstOrNull())
                // With no video URL a tap does nothing; otherwise the URL opens as a web page.
                setOnClickListener { detail.videoUrl?.let { ActivityNavUtils.openWebPage(context, it) } }
            }
        }
        // The HTML content is rendered as styled text in a TextView; compact mode puts single line
        // breaks between block elements.
        root.findViewById<TextView>(R.id.infomodule_detail_content_webview).text =
            Html.fromHtml(detail.content.orEmpty(), Html.FROM_HTML_MODE_COMPACT)
        val items = detail.products.orEmpty().map { InfoCommonDetailItemListWrapper(it) }
        // Each product's card is stored under its product id, so a later product with the same id
        // replaces the earlier card. This happens before the refresh and before the grid gets its
        // items.
        items.forEach { ProductCardEntity.from(it.getProduct()).let { card -> dataSource.productCardMap[card.getProductId()] = card } }
        productCardViewModel.refresh()
        products.submit(items)
    }

    override fun showOutdated() {
        root.findViewById<View>(R.id.infomodule_detail_progressbar).visibility = View.GONE
        DialogUtils.showMessageDialog(context, getString(R.string.infomodule_detail_outdateMessage))
    }

    override fun showError(message: String?) {
        root.findViewById<View>(R.id.infomodule_detail_progressbar).visibility = View.GONE
        DialogUtils.showMessageDialog(context, message)
    }

    /** The product grid; its cards observe the product-card view model while they are on screen. */
    private inner class ProductGridAdapter : RecyclerView.Adapter<InfoModuleGridViewHolder>() {
        private var items: List<InfoCommonDetailItemListWrapper> = emptyList()

        fun submit(list: List<InfoCommonDetailItemListWrapper>) {
            items = list
            // The whole grid is rebound, because the new list may share nothing with the old one.
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            InfoModuleGridViewHolder(ProductCardView(parent.context), this@InfoModuleDetailFragmentV2, viewLifecycleOwner)

        override fun onBindViewHolder(holder: InfoModuleGridViewHolder, position: Int) {
            holder.bindItem(items[position], position)
            // An observer is bound on every bind and detached when the holder is recycled, so a
            // reused holder does not keep observing for its earlier product.
            holder.bindObserver()
        }

        override fun onViewRecycled(holder: InfoModuleGridViewHolder) = holder.detachObserver()
    }

    /** The album's pictures, one a page. */
    private class AlbumAdapter(private val urls: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = urls.size

        /**
         * Each page is an ImageView created in code that fills the pager and is cropped to fit.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).load(urls[position])
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Int, fromPage: String, targetType: String) = InfoModuleDetailFragmentV2().apply {
            // The builder takes targetType before fromPage, which is the reverse of this method's
            // own parameter order.
            arguments = InfoModuleDetailArgumentProvider.BundleBuilder(id, targetType, fromPage).build()
        }
    }
}

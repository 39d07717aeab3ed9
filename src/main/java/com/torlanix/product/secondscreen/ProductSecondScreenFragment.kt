/*
 * Fills the second screen from its argument Bundle. onCreateView inflates the layout, wires the
 * three tabs and runs bind, which sets the spec table and builds the notice lines; selectTab then
 * shows one of three panels. The host calls onScreenSelected and onScreenUnselected as the screen
 * comes and goes. The first selection loads the description HTML into the web view, and later
 * selections only resume it. root and descriptionLoaded carry state between these calls, and
 * refresh clears the flag so that the next selection loads the description again.
 */
package com.torlanix.product.secondscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torlanix.R
import com.torlanix.base.router.args.contentRedirectRoute
import com.torlanix.base.router.args.salePageListBundle
import com.torlanix.base.router.args.toContentRedirect
import com.torlanix.base.utils.ui.Elevation
import com.torlanix.data.bffmodel.salepage.NotKeyProperty
import com.torlanix.data.bffmodel.salepage.RelatedCategory
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.product.data.SalePageReviewPreview
import com.torlanix.product.productplus.viewholders.ProductWebView
import com.torlanix.product.secondscreen.model.ProductSpecModel
import com.torlanix.product.secondscreen.ui.ProductTabLayout
import com.torlanix.product.secondscreen.viewholder.ProductSpecViewHolder

/**
 * The product page's second screen, under the first one: three tabs, the description (HTML in a
 * [ProductWebView], loaded when the screen is first shown), the spec table and the notices (sub features,
 * notice, shipping, reviews, the categories the page is also in).
 */
class ProductSecondScreenFragment : Fragment() {
    /**
     * Kept so that calls after onCreateView can find the views. While it is null, selectTab and
     * onScreenSelected return at once, onScreenUnselected does nothing and refresh only clears the
     * load flag.
     */
    private var root: View? = null
    private var descriptionLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_product_second_screen, container, false)
        root = view
        val tabs = view.findViewById<ProductTabLayout>(R.id.product_second_screen_tabs)
        tabs.setTabTexts(R.string.product_tab_description, R.string.product_tab_spec, R.string.product_tab_notice)
        tabs.setOnTabClickListener { selectTab(it) }
        bind(view)
        // Runs after root is set above; before that, selectTab would return without showing any
        // panel.
        selectTab(tabs.selectedIndex)
        return view
    }

    private fun bind(view: View) {
        val args = requireArguments()
        // A new ProductSpecViewHolder is made on each bind; a missing list draws an empty table.
        ProductSpecViewHolder(view.findViewById(R.id.product_second_screen_spec))
            .bind(ProductSpecModel(args.getParcelableArrayList<NotKeyProperty>(ARG_INFO_LIST).orEmpty()))
        val notice = view.findViewById<LinearLayout>(R.id.product_second_screen_notice)
        notice.removeAllViews()
        fun line(text: String?, onClick: (() -> Unit)? = null) {
            // Null or empty texts add no line, so absent arguments leave no blank rows.
            if (text.isNullOrEmpty()) return
            notice.addView(TextView(requireContext()).apply {
                this.text = text
                onClick?.let { click -> setOnClickListener { click() } }
            })
        }
        // Lines are added in this order: sub features with a bullet, notice, shipping fees,
        // shopping guide, review summary, then categories.
        args.getStringArray(ARG_SUB_FEATURES).orEmpty().forEach { line("\u2022 $it") }
        line(args.getString(ARG_NOTICE))
        if (args.getBoolean(ARG_SHOW_SHIP_FEES)) line(getString(R.string.product_ship_fees))
        if (args.getBoolean(ARG_SHOW_SHOPPING_GUIDE)) line(getString(R.string.product_shopping_guide))
        // Only a review preview with a count above 0 adds a line.
        args.getParcelable<SalePageReviewPreview>(ARG_REVIEW_PREVIEW)?.takeIf { it.count > 0 }
            ?.let { line(getString(R.string.product_review_preview, it.rating, it.count)) }
        // The shop category is appended after the related ones, and only when its text is present.
        val categories = args.getParcelableArrayList<RelatedCategory>(ARG_RELATED_CATEGORIES).orEmpty() +
            listOfNotNull(args.getString(ARG_SHOP_CATEGORY_TEXT)?.let { RelatedCategory(args.getInt(ARG_SHOP_CATEGORY_ID), it) })
        // distinctBy keeps the first entry for each id, so a related category wins. A related 5
        // "Shoes" with shop category 5 "Footwear" gives one line, for "Shoes".
        categories.distinctBy { it.categoryId }.forEach { category ->
            line(getString(R.string.product_more_in_category, category.name)) {
                // A tap opens the content redirect route with a sale page list for that category
                // id.
                NyRouteDestinations.toContentRedirect(contentRedirectRoute(), salePageListBundle(category.categoryId)).navigate(activity)
            }
        }
    }

    private fun selectTab(index: Int) {
        val view = root ?: return
        val tabs = view.findViewById<ProductTabLayout>(R.id.product_second_screen_tabs)
        tabs.selectedIndex = index
        when (index) {
            // Index 0 and 1 select the left and middle tabs; any other index selects the right
            // one.
            0 -> tabs.selectLeftTab()
            1 -> tabs.selectMiddleTab()
            else -> tabs.selectRightTab()
        }
        // Panels are matched by their position in this list, so only the panel whose position
        // equals [index] is visible.
        listOf(R.id.product_second_screen_description, R.id.product_second_screen_spec, R.id.product_second_screen_notice)
            .forEachIndexed { i, id -> view.findViewById<View>(id).visibility = if (i == index) View.VISIBLE else View.GONE }
    }

    /** Shown: the description loads (once) and the tabs rise above the page when the host asks for it. */
    fun onScreenSelected() {
        val view = root ?: return
        // Elevation is applied only when the host asked for it in newInstance.
        if (requireArguments().getBoolean(ARG_ENABLE_TOOLBAR_ELEVATION)) {
            Elevation.elevate(view.findViewById(R.id.product_second_screen_tabs), Elevation.LevelOne)
        }
        // The flag is set before loading, so the HTML loads only once until refresh clears it. A
        // missing HTML argument loads the no-description string instead.
        if (!descriptionLoaded) {
            descriptionLoaded = true
            view.findViewById<ProductWebView>(R.id.product_second_screen_description)
                .loadDataWithBaseURL(null, requireArguments().getString(ARG_HTML) ?: getString(R.string.product_no_description), "text/html", "utf-8", null)
        }
        // Resumed on every selection, paired with onPause in onScreenUnselected.
        view.findViewById<ProductWebView>(R.id.product_second_screen_description).onResume()
    }

    /** Hidden under the first screen: the description's page is paused. */
    fun onScreenUnselected() {
        root?.findViewById<ProductWebView>(R.id.product_second_screen_description)?.onPause()
    }

    /** The same sale page was loaded again: the texts are drawn again and the description reloads when shown. */
    fun refresh() {
        root?.let { bind(it) }
        // Cleared after rebinding, so the description is reloaded on the next onScreenSelected,
        // not right away.
        descriptionLoaded = false
    }

    /** The visitor confirmed a restricted product: its texts show. */
    fun onRestrictedContentAccepted() = refresh()

    companion object {
        // Bundle keys shared by newInstance and the readers. A key renamed on one side reads back
        // as absent: null, false, 0 or an empty list.
        private const val ARG_SALE_PAGE_ID = "salePageId"
        private const val ARG_NOTICE = "notice"
        private const val ARG_SUB_FEATURES = "subFeatures"
        private const val ARG_HTML = "html"
        private const val ARG_SHOP_CATEGORY_ID = "shopCategoryId"
        private const val ARG_SHOP_CATEGORY_TEXT = "shopCategoryText"
        private const val ARG_SHOW_SHOPPING_GUIDE = "showShoppingGuide"
        private const val ARG_ENABLE_TOOLBAR_ELEVATION = "enableToolbarElevation"
        private const val ARG_SHOW_SHIP_FEES = "showShipFees"
        private const val ARG_INFO_LIST = "infoList"
        private const val ARG_REVIEW_PREVIEW = "reviewPreview"
        private const val ARG_RELATED_CATEGORIES = "relatedCategories"

        fun newInstance(
            salePageId: Int,
            notice: String,
            subFeatures: Array<String>,
            html: String?,
            shopCategoryId: Int,
            shopCategoryText: String?,
            showShoppingGuide: Boolean,
            enableToolbarElevation: Boolean,
            showShipFees: Boolean,
            infoList: ArrayList<NotKeyProperty>,
            reviewPreview: SalePageReviewPreview?,
            relatedCategories: ArrayList<RelatedCategory>,
        ) = ProductSecondScreenFragment().apply {
            // Everything the screen shows travels in the arguments, so a recreated fragment can
            // rebuild from this Bundle alone.
            arguments = Bundle().apply {
                putInt(ARG_SALE_PAGE_ID, salePageId)
                putString(ARG_NOTICE, notice)
                putStringArray(ARG_SUB_FEATURES, subFeatures)
                putString(ARG_HTML, html)
                putInt(ARG_SHOP_CATEGORY_ID, shopCategoryId)
                putString(ARG_SHOP_CATEGORY_TEXT, shopCategoryText)
                putBoolean(ARG_SHOW_SHOPPING_GUIDE, showShoppingGuide)
                putBoolean(ARG_ENABLE_TOOLBAR_ELEVATION, enableToolbarElevation)
                putBoolean(ARG_SHOW_SHIP_FEES, showShipFees)
                putParcelableArrayList(ARG_INFO_LIST, infoList)
                putParcelable(ARG_REVIEW_PREVIEW, reviewPreview)
                putParcelableArrayList(ARG_RELATED_CATEGORIES, relatedCategories)
            }
        }
    }
}

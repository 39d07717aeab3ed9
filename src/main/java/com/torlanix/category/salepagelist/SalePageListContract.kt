package com.torlanix.category.salepagelist

import com.torlanix.category.OrderByEnum
import com.torlanix.category.SalePageListRecommendProductAWrapper
import com.torlanix.category.SalePageListRecommendProductBWrapper
import com.torlanix.category.navbar.CategoryDisplay
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.category.sub.SubCategoryWrapper
import com.torlanix.data.bffmodel.promotion.ShopCategoryPromotion
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.graphql.api.Android_smartTagDataQuery
import com.torlanix.productcard.data.ProductCardGridViewOption
import com.torlanix.share.NyShare

interface SalePageListContract {
    /** What the category list's presenter shows. */
    interface View {
        fun onOrderByChanged(orderBy: OrderByEnum?, isCuratorable: Boolean)

        /** The first page: the header, the products and recommendation A. */
        fun onProductsLoaded(headerData: LayoutTemplateData?, products: List<ProductCardEntity>, recommendsProductA: SalePageListRecommendProductAWrapper?)

        /** A further page. */
        fun appendProductCards(data: List<ProductCardEntity>)

        fun onFilterApplied(payment: String, shipping: String, fromPrice: Double?, toPrice: Double?, parameters: String)

        fun showSmartTags(tags: List<Android_smartTagDataQuery.Tag>)

        fun updateFilterButton(isShowFilterButton: Boolean, enableFilterCount: Int)

        fun showRecommendProductsA(recommendProductAWrapper: SalePageListRecommendProductAWrapper)

        /** Recommendation B, under the list once its last page is shown. */
        fun showRecommendProductsB(recommendProductBWrapper: SalePageListRecommendProductBWrapper)

        fun setGridOption(productCardGridViewOption: ProductCardGridViewOption)

        fun shareSalePage(share: NyShare)

        fun showProgress()

        fun hideProgress()

        /** The category's [name], its display ("Hide" hides the list) and the server's list mode. */
        fun showCategoryInfo(name: String, categoryDisplay: String, listMode: String)

        fun showError(errorCode: String)

        fun onPromotionsLoaded(promotions: List<ShopCategoryPromotion>)

        /** The categories beside this one, with the one shown. */
        fun showCategoryNav(entity: List<CategoryDisplay>, categoryId: Int)

        fun showSubCategories(subCategories: List<SubCategoryWrapper>, displayRow: Int)
    }
}

package com.torlanix.category.salepagelist

import android.content.Context
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.thirdpartyrecommend.data.RecommendProductWrapper
import io.reactivex.Flowable

/** Products recommended beside category [categoryId]'s list, titled with the server's title (or [fallbackTitle]). */
open class SalePageListRecommendRepo(private val categoryId: String, private val fallbackTitle: String) {
    fun getRecommendProducts(): Flowable<RecommendProductWrapper> =
        SalePageListApi.service().getRecommendations(NyConfigV2.getShopId(), categoryId.toInt()).map { result ->
            RecommendProductWrapper(result.Items.map(ProductCardEntity::from), result.Title.ifEmpty { fallbackTitle })
        }
}

/** Recommendation A, above the list. */
class SalePageListRecommendARepo(context: Context, categoryId: String) :
    SalePageListRecommendRepo(categoryId, context.getString(R.string.salepage_recommend_title))

/** Recommendation B, under the list's last page. */
class SalePageListRecommendBRepo(context: Context, categoryId: String) :
    SalePageListRecommendRepo(categoryId, context.getString(R.string.salepage_recommend_title))

/*
 * Builds the Apollo GraphQL query that fetches the favorite list for one shop. The query object
 * holds the shopId variable. It hands variable writing to the variables adapter and response
 * parsing to the response adapter. It also returns the fixed operation text, name and identifier
 * from its companion object. A parsed response becomes Data, whose nullable Favorite rows carry
 * tag and promotion lists that wrap fragment types.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.obj
import com.torlanix.data.bffmodel.scalar.MetaFieldModel
import com.torlanix.data.bffmodel.scalar.NyTimestamp
import com.torlanix.graphql.api.adapter.FavoriteListQuery_ResponseAdapter
import com.torlanix.graphql.api.adapter.FavoriteListQuery_VariablesAdapter
import com.torlanix.graphql.api.selections.FavoriteListQuerySelections
import com.torlanix.graphql.api.type.PriceDisplayType

data class FavoriteListQuery(
  val shopId: Int,
) : Query<FavoriteListQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // Passes this instance so the adapter reads shopId, and forwards withDefaultValues unchanged.
    FavoriteListQuery_VariablesAdapter.serializeVariables(writer, this, customScalarAdapters,
        withDefaultValues)
  }

  /**
   * obj() wraps the generated Data adapter so it reads and writes a whole JSON object.
   */
  override fun adapter(): Adapter<Data> = FavoriteListQuery_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField {
    // Describes the root "data" field as the schema Query type with the generated selection tree,
    // so field metadata matches the document below.
    return CompiledField.Builder(
      name = "data",
      type = com.torlanix.graphql.api.type.Query.type
    ).selections(
      selections = FavoriteListQuerySelections.__root
    ).build()
  }

  /**
   * 我的最愛 list
   */
  data class Data(
    val favorite: List<Favorite>?,
  ) : Query.Data

  /**
   * Every field is nullable, so a value missing or null in the response parses to null here.
   */
  data class Favorite(
    val salePageId: Int?,
    val title: String?,
    val picUrl: String?,
    val suggestPrice: Double?,
    val price: Double?,
    val shopId: Int?,
    val pairsPoints: Int?,
    val pairsPrice: Double?,
    val priceDisplayType: PriceDisplayType?,
    val displayTags: List<DisplayTag>?,
    val promotionPrices: List<PromotionPrice>?,
    val sellingStartDateTime: NyTimestamp?,
    val listingStartDateTime: NyTimestamp?,
    val isShowSellingStartDateTime: Boolean?,
    val enableIsComingSoon: Boolean?,
    val metafields: MetaFieldModel?,
  )

  /**
   * Keeps __typename next to the DisplayTag fragment data that the response adapter parses for
   * each list entry.
   */
  data class DisplayTag(
    val __typename: String,
    val displayTag: com.torlanix.graphql.api.fragment.DisplayTag,
  )

  data class PromotionPrice(
    val __typename: String,
    val promotionPrice: com.torlanix.graphql.api.fragment.PromotionPrice,
  )

  companion object {
    const val OPERATION_ID: String =
        "5b65aa6816be992414bb19b9212a91c792e0e94b5e047f7f648b2dcf50d9ca1b"

    const val OPERATION_NAME: String = "FavoriteList"

    /**
     * ${'$'} puts a literal dollar sign into the Kotlin string, giving the declared variable
     * $shopId of type Int!. The two fragment definitions follow the operation in the same text.
     */
    val OPERATION_DOCUMENT: String
      get() = "query FavoriteList(${'$'}shopId: Int!) { favorite(shopId: ${'$'}shopId) { salePageId title picUrl suggestPrice price shopId pairsPoints pairsPrice priceDisplayType displayTags { __typename ...DisplayTag } promotionPrices { __typename ...PromotionPrice } sellingStartDateTime listingStartDateTime isShowSellingStartDateTime enableIsComingSoon metafields } }  fragment DisplayTag on DisplayTagGroup { group keys { id startTime endTime picUrl { ratioOneToOne } } }  fragment PromotionPrice on PromotionPrice { promotionEngineId memberCollectionId price startDateTime endDateTime label }"
  }
}

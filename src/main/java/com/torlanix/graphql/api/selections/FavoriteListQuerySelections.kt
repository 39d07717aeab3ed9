/*
 * Describes FavoriteListQuery's selections the way the schema types them, for Apollo's
 * compiled-field model. Helper functions build the pieces: scalar leaf fields, fragment spreads
 * that put __typename before an inline fragment, and the nested display-tag and promotion-price
 * selections. __root then attaches all of this to the favorite field under its shopId argument.
 */
package com.torlanix.graphql.api.selections

import com.apollographql.apollo.api.CompiledArgument
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CompiledFragment
import com.apollographql.apollo.api.CompiledSelection
import com.apollographql.apollo.api.CompiledVariable
import com.apollographql.apollo.api.CustomScalarType
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.notNull
import com.torlanix.graphql.api.type.PriceDisplayType
import com.torlanix.graphql.api.type.Query

/** FavoriteListQuery's selections as the schema types them. */
object FavoriteListQuerySelections {
  /**
   * Every leaf is typed as a custom scalar named after its schema type and mapped to kotlin.Any.
   */
  private fun scalar(name: String) = CustomScalarType(name, "kotlin.Any")

  private fun fields(type: String, vararg names: String): List<CompiledSelection> =
    names.map { CompiledField.Builder(name = it, type = scalar(type)).build() }

  /**
   * The __typename field comes first and is non-null, followed by an inline fragment on the same
   * type. This is the shape FavoriteListQuery_ResponseAdapter's DisplayTag and PromotionPrice
   * read: the typename first, then the fragment's fields.
   */
  private fun spread(typeName: String, selections: List<CompiledSelection>): List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "__typename", type = scalar("String").notNull()).build(),
    CompiledFragment.Builder(typeCondition = typeName, possibleTypes = listOf(typeName)).selections(selections).build(),
  )

  /**
   * A display tag group has group and a keys list, and each key has id, two NyTimestamp times and
   * a picUrl object holding ratioOneToOne. This mirrors DisplayTagImpl_ResponseAdapter's nesting.
   */
  private val __displayTag: List<CompiledSelection> = fields("String", "group") + CompiledField.Builder(
    name = "keys", type = ObjectType.Builder(name = "DisplayTagKey").build().list()
  ).selections(fields("String", "id") + fields("NyTimestamp", "startTime", "endTime") + CompiledField.Builder(
    name = "picUrl", type = ObjectType.Builder(name = "PicUrl").build()
  ).selections(fields("String", "ratioOneToOne")).build()).build()

  private val __promotionPrice: List<CompiledSelection> = fields("Int", "promotionEngineId", "memberCollectionId") +
    fields("Float", "price") + fields("NyTimestamp", "startDateTime", "endDateTime") + fields("String", "label")

  /**
   * The fields come in the same order as the sixteen pairs in
   * FavoriteListQuery_ResponseAdapter.Favorite, from salePageId through metafields. metafields is
   * typed as the JSON scalar.
   */
  private val __favorite: List<CompiledSelection> = fields("Int", "salePageId") + fields("String", "title", "picUrl") +
    fields("Float", "suggestPrice", "price") + fields("Int", "shopId", "pairsPoints") + fields("Float", "pairsPrice") +
    CompiledField.Builder(name = "priceDisplayType", type = PriceDisplayType.type).build() +
    CompiledField.Builder(name = "displayTags", type = ObjectType.Builder(name = "DisplayTagGroup").build().notNull().list())
      .selections(spread("DisplayTagGroup", __displayTag)).build() +
    CompiledField.Builder(name = "promotionPrices", type = ObjectType.Builder(name = "PromotionPrice").build().notNull().list())
      .selections(spread("PromotionPrice", __promotionPrice)).build() +
    fields("NyTimestamp", "sellingStartDateTime", "listingStartDateTime") + fields("Boolean", "isShowSellingStartDateTime", "enableIsComingSoon") +
    fields("JSON", "metafields")

  /**
   * favorite is a list of non-null Favorite objects. Its shopId argument, defined in
   * Query.__favorite_shopId, is bound to the $shopId variable that
   * FavoriteListQuery_VariablesAdapter writes.
   */
  val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "favorite", type = ObjectType.Builder(name = "Favorite").build().notNull().list())
      .arguments(listOf(CompiledArgument.Builder(Query.__favorite_shopId).value(CompiledVariable("shopId")).build()))
      .selections(__favorite).build()
  )
}

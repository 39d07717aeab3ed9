/*
 * Reads and writes FavoriteListQuery's response with positional field adapters. Data reads the
 * nullable favorite list. Each Favorite fills sixteen values by index and builds the data class
 * from them. Each display tag and promotion price first reads its __typename, then rewinds and
 * hands the same buffered object to the fragment adapters. FavoriteListQuery_VariablesAdapter
 * writes the query's single variable.
 */
package com.torlanix.graphql.api.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.NullableBooleanAdapter
import com.apollographql.apollo.api.NullableDoubleAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.StringAdapter
import com.apollographql.apollo.api.IntAdapter
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.torlanix.data.bffmodel.scalar.MetaFieldModel
import com.torlanix.data.bffmodel.scalar.MetaFieldModelAdapter
import com.torlanix.data.bffmodel.scalar.NyTimestamp
import com.torlanix.data.bffmodel.scalar.NyTimestampAdapter
import com.torlanix.graphql.api.FavoriteListQuery
import com.torlanix.graphql.api.fragment.DisplayTagImpl_ResponseAdapter
import com.torlanix.graphql.api.fragment.PromotionPriceImpl_ResponseAdapter
import com.torlanix.graphql.api.fragment.fields
import com.torlanix.graphql.api.type.PriceDisplayType

/** Reads and writes FavoriteListQuery's response, field by field (the code generator's shape). */
object FavoriteListQuery_ResponseAdapter {
  /**
   * The list may be null, but each element is a non-null Favorite. obj() without buffering is
   * enough here because Favorite never rewinds.
   */
  @Suppress("UNCHECKED_CAST")
  object Data : Adapter<FavoriteListQuery.Data> by fields(listOf("favorite" to Favorite.obj().list().nullable()),
    { FavoriteListQuery.Data(it[0] as List<FavoriteListQuery.Favorite>?) }, { listOf(it.favorite) })

  /**
   * Three things must line up index for index: the pair list, build's it[i] casts and the values
   * list. For example, priceDisplayType is the ninth pair, so it is it[8] in build and the ninth
   * item in values. Any field absent from the response stays null, because FieldsAdapter starts
   * every slot as null. DisplayTag and PromotionPrice are wrapped in obj(true) because their
   * adapters rewind the reader, and rewinding needs a buffered object.
   */
  @Suppress("UNCHECKED_CAST")
  object Favorite : Adapter<FavoriteListQuery.Favorite> by fields(
    listOf(
      "salePageId" to NullableIntAdapter, "title" to NullableStringAdapter, "picUrl" to NullableStringAdapter,
      "suggestPrice" to NullableDoubleAdapter, "price" to NullableDoubleAdapter, "shopId" to NullableIntAdapter,
      "pairsPoints" to NullableIntAdapter, "pairsPrice" to NullableDoubleAdapter, "priceDisplayType" to PriceDisplayTypeAdapter.nullable(),
      "displayTags" to DisplayTag.obj(true).list().nullable(), "promotionPrices" to PromotionPrice.obj(true).list().nullable(),
      "sellingStartDateTime" to NyTimestampAdapter.nullable(), "listingStartDateTime" to NyTimestampAdapter.nullable(),
      "isShowSellingStartDateTime" to NullableBooleanAdapter, "enableIsComingSoon" to NullableBooleanAdapter,
      "metafields" to MetaFieldModelAdapter.nullable(),
    ),
    {
      // Each unchecked cast depends on the adapter at the same index. it[9] is a list only because
      // index 9 holds DisplayTag.obj(true).list().nullable().
      FavoriteListQuery.Favorite(it[0] as Int?, it[1] as String?, it[2] as String?, it[3] as Double?, it[4] as Double?, it[5] as Int?,
        it[6] as Int?, it[7] as Double?, it[8] as PriceDisplayType?, it[9] as List<FavoriteListQuery.DisplayTag>?,
        it[10] as List<FavoriteListQuery.PromotionPrice>?, it[11] as NyTimestamp?, it[12] as NyTimestamp?, it[13] as Boolean?,
        it[14] as Boolean?, it[15] as MetaFieldModel?)
    },
    {
      // toJson writes the values in this order under the names at the same indexes, so a reordered
      // list would write values under the wrong field names.
      listOf(it.salePageId, it.title, it.picUrl, it.suggestPrice, it.price, it.shopId, it.pairsPoints, it.pairsPrice, it.priceDisplayType,
        it.displayTags, it.promotionPrices, it.sellingStartDateTime, it.listingStartDateTime, it.isShowSellingStartDateTime,
        it.enableIsComingSoon, it.metafields)
    },
  )

  /** `__typename` beside the ...DisplayTag spread: read first, then the same object again for the fragment's fields. */
  object DisplayTag : Adapter<FavoriteListQuery.DisplayTag> {
    // The typename and the fragment's fields both come from the same object: typename() reads
    // __typename and rewinds, then the fragment adapter reads the object again from its start.
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FavoriteListQuery.DisplayTag {
      val typename = typename(reader, customScalarAdapters)
      // DisplayTagImpl_ResponseAdapter.DisplayTag selects only group and keys, so its own
      // selectName skips __typename on the second pass.
      return FavoriteListQuery.DisplayTag(typename, DisplayTagImpl_ResponseAdapter.DisplayTag.fromJson(reader, customScalarAdapters))
    }

    // Both __typename and the fragment's fields go into one JSON object. The enclosing obj()
    // adapter opens and closes it, because neither this method nor the fragment adapter calls
    // beginObject or endObject.
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: FavoriteListQuery.DisplayTag) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      DisplayTagImpl_ResponseAdapter.DisplayTag.toJson(writer, customScalarAdapters, value.displayTag)
    }
  }

  /** The same shape as [DisplayTag] for the ...PromotionPrice spread. */
  object PromotionPrice : Adapter<FavoriteListQuery.PromotionPrice> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): FavoriteListQuery.PromotionPrice {
      val typename = typename(reader, customScalarAdapters)
      return FavoriteListQuery.PromotionPrice(typename, PromotionPriceImpl_ResponseAdapter.PromotionPrice.fromJson(reader, customScalarAdapters))
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: FavoriteListQuery.PromotionPrice) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      PromotionPriceImpl_ResponseAdapter.PromotionPrice.toJson(writer, customScalarAdapters, value.promotionPrice)
    }
  }

  /** Reads an object's `__typename`, then rewinds it (a buffered object) for its fragment's fields. */
  private fun typename(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): String {
    // selectName is given a single name, so it returns 0 for __typename, skips every other field
    // and returns -1 at the object's end, which breaks the loop.
    var typename: String? = null
    while (true) {
      when (reader.selectName(listOf("__typename"))) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // rewind() works only on a buffered reader. That is why DisplayTag and PromotionPrice are
    // always used through obj(true).
    reader.rewind()
    // The !! throws if the object has no __typename. The selections request __typename as a
    // non-null String in every spread.
    return typename!!
  }

  /** The enum by its raw value (unknown values as UNKNOWN__). */
  private object PriceDisplayTypeAdapter : Adapter<PriceDisplayType> {
    /**
     * nextString()!! throws on a JSON null. The adapter is used only behind nullable(), which
     * handles null before this point. An unrecognized string such as "Gift" becomes UNKNOWN__
     * rather than throwing.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = PriceDisplayType.safeValueOf(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PriceDisplayType) {
      // Writes the enum's rawValue, so UNKNOWN__ is written back as the text "UNKNOWN__", not as
      // the value originally received.
      writer.value(value.rawValue)
    }
  }
}

/** Writes FavoriteListQuery's variables. */
object FavoriteListQuery_VariablesAdapter {
  /**
   * shopId is the query's only variable, which is why withDefaultValues goes unused.
   */
  @Suppress("UNUSED_PARAMETER")
  fun serializeVariables(writer: JsonWriter, value: FavoriteListQuery, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
    writer.name("shopId")
    IntAdapter.toJson(writer, customScalarAdapters, value.shopId)
  }
}

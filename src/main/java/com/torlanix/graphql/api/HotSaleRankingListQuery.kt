/*
 * Describes the best-seller ranking query to Apollo: id(), name() and document() return the
 * companion's constants, serializeVariables sends shopId, rankingId and period to fill the
 * document's three variables, and adapter() turns the response's data map into Data through
 * MapQueryAdapter. MapQueryAdapter throws on toJson, so this query's Data can be read but not
 * written back.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.graphql.api.adapter.MapQueryAdapter
import com.torlanix.graphql.api.adapter.double
import com.torlanix.graphql.api.adapter.int
import com.torlanix.graphql.api.adapter.objects
import com.torlanix.graphql.api.adapter.queryRootField
import com.torlanix.graphql.api.adapter.string
import com.torlanix.graphql.api.adapter.writeVariables

/**
 * The shop's best sellers of a [period] ("weekly"), best first; [rankingId] -1 asks for the shop-wide ranking.
 */
data class HotSaleRankingListQuery(
  val shopId: Int,
  val rankingId: Int,
  val period: String,
) : Query<HotSaleRankingListQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // The map keys must match the $shopId, $rankingId and $period names in OPERATION_DOCUMENT,
    // because writeVariables writes each pair as one member under that name.
    writer.writeVariables(mapOf("shopId" to shopId, "rankingId" to rankingId, "period" to period))
  }

  /**
   * Reading is lenient: a missing list gives null, a null entry stays null, and a field with the
   * wrong type becomes null instead of failing. int() goes through double(), so a salePageId sent
   * as 12.0 or "12" reads as 12.
   */
  override fun adapter(): Adapter<Data> = MapQueryAdapter { data ->
    Data(data.objects("hotSaleRankingList")?.map { item ->
      item?.let { HotSaleRankingList(it.int("salePageId"), it.string("title"), it.double("price"), it.string("picUrl")) }
    })
  }

  override fun rootField(): CompiledField = queryRootField()

  data class Data(
    val hotSaleRankingList: List<HotSaleRankingList?>?,
  ) : Query.Data

  data class HotSaleRankingList(
    val salePageId: Int?,
    val title: String?,
    val price: Double?,
    val picUrl: String?,
  )

  companion object {
    const val OPERATION_ID: String = "HotSaleRankingList"

    const val OPERATION_NAME: String = "HotSaleRankingList"

    /**
     * Each ${'$'} puts a literal dollar sign into the text, so the document declares and uses the
     * $shopId, $rankingId and $period variables.
     */
    val OPERATION_DOCUMENT: String
      get() = "query HotSaleRankingList(${'$'}shopId: Int!, ${'$'}rankingId: Int!, ${'$'}period: String!) { hotSaleRankingList(shopId: ${'$'}shopId, rankingId: ${'$'}rankingId, period: ${'$'}period) { salePageId title price picUrl } }"
  }
}

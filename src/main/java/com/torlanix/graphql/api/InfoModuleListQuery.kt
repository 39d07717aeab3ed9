/*
 * Describes one page of the shop's info-module list to Apollo: serializeVariables sends shopId,
 * targetType, offset and count, and adapter() turns each entry of the response's infoModuleList
 * into an InfoModuleList through MapQueryAdapter. The paging window comes entirely from the
 * caller's offset and count, because the query holds no state between pages.
 */
package com.torlanix.graphql.api

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.torlanix.graphql.api.adapter.MapQueryAdapter
import com.torlanix.graphql.api.adapter.int
import com.torlanix.graphql.api.adapter.objects
import com.torlanix.graphql.api.adapter.queryRootField
import com.torlanix.graphql.api.adapter.string
import com.torlanix.graphql.api.adapter.writeVariables

/**
 * One page of the shop's info-module items of one type (Article, Album or Video), newest first, starting at
 * [offset].
 */
data class InfoModuleListQuery(
  val shopId: Int,
  val targetType: String,
  val offset: Int,
  val count: Int,
) : Query<InfoModuleListQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // These four values fill the document's four non-null variables by name. None of the Kotlin
    // fields can be null, so no null is ever written.
    writer.writeVariables(mapOf("shopId" to shopId, "targetType" to targetType, "offset" to offset, "count" to count))
  }

  /**
   * Null entries in the list are kept as null. id goes through double() and then toInt(), which
   * truncates toward zero: a value of 7.9 reads as 7, and a non-numeric string reads as null.
   */
  override fun adapter(): Adapter<Data> = MapQueryAdapter { data ->
    Data(data.objects("infoModuleList")?.map { item ->
      item?.let { InfoModuleList(it.int("id"), it.string("type"), it.string("title"), it.string("subTitle"), it.string("publishedDate"), it.string("coverImageUrl")) }
    })
  }

  override fun rootField(): CompiledField = queryRootField()

  data class Data(
    val infoModuleList: List<InfoModuleList?>?,
  ) : Query.Data

  /**
   * The field order here is the order the adapter passes positionally: id, type, title, subTitle,
   * publishedDate, coverImageUrl.
   */
  data class InfoModuleList(
    val id: Int?,
    val type: String?,
    val title: String?,
    val subTitle: String?,
    val publishedDate: String?,
    val coverImageUrl: String?,
  )

  companion object {
    const val OPERATION_ID: String = "InfoModuleList"

    const val OPERATION_NAME: String = "InfoModuleList"

    /**
     * The document's root field is infoModuleList, which is the key adapter() reads through
     * objects("infoModuleList").
     */
    val OPERATION_DOCUMENT: String
      get() = "query InfoModuleList(${'$'}shopId: Int!, ${'$'}targetType: String!, ${'$'}offset: Int!, ${'$'}count: Int!) { infoModuleList(shopId: ${'$'}shopId, targetType: ${'$'}targetType, offset: ${'$'}offset, count: ${'$'}count) { id type title subTitle publishedDate coverImageUrl } }"
  }
}

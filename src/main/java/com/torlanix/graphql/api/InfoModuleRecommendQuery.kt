/*
 * Describes the shop's editor's-picks query to Apollo. Only shopId is sent, and adapter() turns
 * each entry of the response's editorPickList into an EditorPickList through MapQueryAdapter. The
 * raw type string is converted into InfoModuleType while it is read, so callers get the enum
 * instead of the text.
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
import com.torlanix.graphql.api.type.InfoModuleType

/**
 * The shop's editor's picks: the info-module articles, albums and videos it recommends.
 */
data class InfoModuleRecommendQuery(
  val shopId: Int,
) : Query<InfoModuleRecommendQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // shopId is the query's only variable, which matches the single $shopId in OPERATION_DOCUMENT.
    writer.writeVariables(mapOf("shopId" to shopId))
  }

  /**
   * The response key is editorPickList, not anything starting with infoModule, so it must match
   * the document's root field. A null list entry stays null.
   */
  override fun adapter(): Adapter<Data> = MapQueryAdapter { data ->
    Data(data.objects("editorPickList")?.map { item ->
      item?.let {
        // A missing type string skips InfoModuleType.safeValueOf and leaves type null. Otherwise
        // the raw string goes to safeValueOf as it is. The arguments are positional and follow
        // EditorPickList's declaration order.
        EditorPickList(it.string("title"), it.string("subTitle"), it.string("publishedDate"), it.string("firmUrl"),
            it.string("coverImageUrl"), it.string("type")?.let(InfoModuleType::safeValueOf), it.int("pubContentId"))
      }
    })
  }

  override fun rootField(): CompiledField = queryRootField()

  data class Data(
    val editorPickList: List<EditorPickList?>?,
  ) : Query.Data

  data class EditorPickList(
    val title: String?,
    val subTitle: String?,
    val publishedDate: String?,
    val firmUrl: String?,
    val coverImageUrl: String?,
    val type: InfoModuleType?,
    val pubContentId: Int?,
  )

  companion object {
    const val OPERATION_ID: String = "InfoModuleRecommend"

    const val OPERATION_NAME: String = "InfoModuleRecommend"

    /**
     * The selection list here names exactly the seven keys the adapter reads, including firmUrl
     * and pubContentId.
     */
    val OPERATION_DOCUMENT: String
      get() = "query InfoModuleRecommend(${'$'}shopId: Int!) { editorPickList(shopId: ${'$'}shopId) { title subTitle publishedDate firmUrl coverImageUrl type pubContentId } }"
  }
}

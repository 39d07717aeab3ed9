/*
 * Describes the info-module detail query to Apollo: serializeVariables sends shopId, id and
 * targetType, and adapter() turns the response's infoModuleDetail object into one InfoModuleDetail
 * through MapQueryAdapter, along with its nested products. Every field is read leniently, so a
 * missing or mistyped value comes back as null rather than failing.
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
import com.torlanix.graphql.api.adapter.obj
import com.torlanix.graphql.api.adapter.objects
import com.torlanix.graphql.api.adapter.queryRootField
import com.torlanix.graphql.api.adapter.string
import com.torlanix.graphql.api.adapter.writeVariables

/**
 * One info-module item (article, album or video) with its text, pictures or video and the products it features.
 */
data class InfoModuleDetailQuery(
  val shopId: Int,
  val id: Int,
  val targetType: String,
) : Query<InfoModuleDetailQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    withDefaultValues: Boolean,
  ) {
    // All three values fill the document's non-null variables (Int!, Int!, String!). Their Kotlin
    // types are non-null too, so writeVariables never writes a null here.
    writer.writeVariables(mapOf("shopId" to shopId, "id" to id, "targetType" to targetType))
  }

  /**
   * A missing infoModuleDetail object gives Data(null). For imageUrls, the as? cast checks only
   * that the value is a List, not what its elements are. Null entries in products are dropped with
   * mapNotNull, while the list queries keep theirs.
   */
  @Suppress("UNCHECKED_CAST")
  override fun adapter(): Adapter<Data> = MapQueryAdapter { data ->
    Data(data.obj("infoModuleDetail")?.let {
      // The arguments are positional, so their order must follow InfoModuleDetail's declaration:
      // title, subTitle, publishedDate, content, imageUrls, videoUrl, products.
      InfoModuleDetail(it.string("title"), it.string("subTitle"), it.string("publishedDate"), it.string("content"),
          it["imageUrls"] as? List<String>, it.string("videoUrl"),
          it.objects("products")?.mapNotNull { p -> p?.let { Product(p.int("salePageId"), p.string("title"), p.double("price"), p.string("picUrl")) } })
    })
  }

  override fun rootField(): CompiledField = queryRootField()

  data class Data(
    val infoModuleDetail: InfoModuleDetail?,
  ) : Query.Data

  data class InfoModuleDetail(
    val title: String?,
    val subTitle: String?,
    val publishedDate: String?,
    val content: String?,
    val imageUrls: List<String>?,
    val videoUrl: String?,
    val products: List<Product>?,
  )

  /**
   * Every field is nullable because each one is read with as? or a parse that gives null on a
   * missing or unreadable value. For example, a price of "abc" becomes null.
   */
  data class Product(
    val salePageId: Int?,
    val title: String?,
    val price: Double?,
    val picUrl: String?,
  )

  companion object {
    const val OPERATION_ID: String = "InfoModuleDetail"

    const val OPERATION_NAME: String = "InfoModuleDetail"

    val OPERATION_DOCUMENT: String
      get() = "query InfoModuleDetail(${'$'}shopId: Int!, ${'$'}id: Int!, ${'$'}targetType: String!) { infoModuleDetail(shopId: ${'$'}shopId, id: ${'$'}id, targetType: ${'$'}targetType) { title subTitle publishedDate content imageUrls videoUrl products { salePageId title price picUrl } } }"
  }
}

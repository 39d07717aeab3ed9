/*
 * Holds the DisplayTag and PromotionPrice fragment data and their response adapters, all built
 * from the generic FieldsAdapter. fields() takes name and adapter pairs, a build lambda that turns
 * values by index into the data class, and a values lambda that takes an instance apart in the
 * same order. The DisplayTag adapter nests the Key and PicUrl adapters through obj(), so one tag
 * group is read as a tree of these adapters.
 */
package com.torlanix.graphql.api.fragment

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.NullableDoubleAdapter
import com.apollographql.apollo.api.NullableIntAdapter
import com.apollographql.apollo.api.NullableStringAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Fragment
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter
import com.apollographql.apollo.api.list
import com.apollographql.apollo.api.nullable
import com.apollographql.apollo.api.obj
import com.torlanix.data.bffmodel.scalar.NyTimestamp
import com.torlanix.data.bffmodel.scalar.NyTimestampAdapter

/** A group of display tags (fragment DisplayTag on DisplayTagGroup). */
data class DisplayTag(
  val group: String?,
  val keys: List<Key?>?,
) : Fragment.Data {
  data class Key(
    val id: String?,
    val startTime: NyTimestamp?,
    val endTime: NyTimestamp?,
    val picUrl: PicUrl?,
  )

  data class PicUrl(
    val ratioOneToOne: String?,
  )
}

/** A promotion's price (fragment PromotionPrice on PromotionPrice). */
data class PromotionPrice(
  val promotionEngineId: Int?,
  val memberCollectionId: Int?,
  val price: Double?,
  val startDateTime: NyTimestamp?,
  val endDateTime: NyTimestamp?,
  val label: String?,
) : Fragment.Data

/** Reads one object's named fields with [adapters] (in that order), skipping the others; writes them back. */
internal abstract class FieldsAdapter<T>(private val adapters: List<Pair<String, Adapter<*>>>) : Adapter<T> {
  /**
   * names keeps the adapters' order, so an index from selectName points at both the right adapter
   * and the right slot in values.
   */
  private val names = adapters.map { it.first }

  abstract fun build(values: List<Any?>): T

  abstract fun values(value: T): List<Any?>

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): T {
    // Every slot starts as null, so a field missing from the response reaches build as null.
    val values = MutableList<Any?>(names.size) { null }
    while (true) {
      // selectName skips the fields not asked for; -1 at the object's end
      val index = reader.selectName(names)
      // selectName returns -1 at the end of the object, after skipping any fields not in names.
      if (index == -1) break
      // If a field appears twice, the later value overwrites the earlier one in its slot.
      values[index] = adapters[index].second.fromJson(reader, customScalarAdapters)
    }
    return build(values)
  }

  @Suppress("UNCHECKED_CAST")
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: T) {
    // This writes only name and value pairs, with no beginObject or endObject, so it must run
    // inside an obj() wrapper or an enclosing adapter that opens the object.
    values(value).forEachIndexed { i, field ->
      writer.name(names[i])
      (adapters[i].second as Adapter<Any?>).toJson(writer, customScalarAdapters, field)
    }
  }
}

/**
 * These aliases give unambiguous names to the data classes, because the adapter objects below are
 * also called DisplayTag, PromotionPrice, PicUrl and Key and would otherwise shadow them.
 */
private typealias TagData = DisplayTag
private typealias TagKey = DisplayTag.Key
private typealias TagPicUrl = DisplayTag.PicUrl
private typealias PriceData = PromotionPrice

object DisplayTagImpl_ResponseAdapter {
  object PicUrl : Adapter<TagPicUrl> by fields(listOf("ratioOneToOne" to NullableStringAdapter),
    { TagPicUrl(it[0] as String?) }, { listOf(it.ratioOneToOne) })

  /**
   * picUrl is a nested object read through PicUrl.obj(). nullable() lets a JSON null stand for no
   * picture.
   */
  object Key : Adapter<TagKey> by fields(
    listOf("id" to NullableStringAdapter, "startTime" to NyTimestampAdapter.nullable(), "endTime" to NyTimestampAdapter.nullable(),
      "picUrl" to PicUrl.obj().nullable()),
    { TagKey(it[0] as String?, it[1] as NyTimestamp?, it[2] as NyTimestamp?, it[3] as TagPicUrl?) },
    { listOf(it.id, it.startTime, it.endTime, it.picUrl) })

  /**
   * keys allows both a null list and null entries inside it
   * (Key.obj().nullable().list().nullable()), matching List<TagKey?>?.
   */
  @Suppress("UNCHECKED_CAST")
  object DisplayTag : Adapter<TagData> by fields(
    listOf("group" to NullableStringAdapter, "keys" to Key.obj().nullable().list().nullable()),
    { TagData(it[0] as String?, it[1] as List<TagKey?>?) }, { listOf(it.group, it.keys) })
}

object PromotionPriceImpl_ResponseAdapter {
  /**
   * The six pairs follow the order of PromotionPrice's constructor, which build and values both
   * rely on by index.
   */
  object PromotionPrice : Adapter<PriceData> by fields(
    listOf("promotionEngineId" to NullableIntAdapter, "memberCollectionId" to NullableIntAdapter,
      "price" to NullableDoubleAdapter, "startDateTime" to NyTimestampAdapter.nullable(),
      "endDateTime" to NyTimestampAdapter.nullable(), "label" to NullableStringAdapter),
    { PriceData(it[0] as Int?, it[1] as Int?, it[2] as Double?, it[3] as NyTimestamp?, it[4] as NyTimestamp?, it[5] as String?) },
    { listOf(it.promotionEngineId, it.memberCollectionId, it.price, it.startDateTime, it.endDateTime, it.label) })
}

/** An adapter of an object's [adapters] fields, built by [build] and taken apart by [values]. */
internal fun <T> fields(adapters: List<Pair<String, Adapter<*>>>, build: (List<Any?>) -> T, values: (T) -> List<Any?>): Adapter<T> =
  object : FieldsAdapter<T>(adapters) {
    // Here build is fields()'s captured lambda parameter. Kotlin resolves the local before the
    // member of the same name, so this forwards the call and does not call itself. The same holds
    // for values below.
    override fun build(values: List<Any?>): T = build(values)

    override fun values(value: T): List<Any?> = values(value)
  }

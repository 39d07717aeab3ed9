package com.torlanix.data.bffmodel.scalar

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.AnyAdapter
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

/** The BFF's time scalar: epoch milliseconds. */
data class NyTimestamp(val epochMillis: Long)

/** The BFF's metafields scalar: a sale page's extra fields by name. */
data class MetaFieldModel(val fields: Map<String, Any?>)

/** Reads and writes [NyTimestamp] as its number. */
object NyTimestampAdapter : Adapter<NyTimestamp> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = NyTimestamp(reader.nextString()!!.toLong())

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: NyTimestamp) {
        writer.value(value.epochMillis)
    }
}

/** Reads and writes [MetaFieldModel] as its JSON object. */
object MetaFieldModelAdapter : Adapter<MetaFieldModel> {
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
        MetaFieldModel(AnyAdapter.fromJson(reader, customScalarAdapters) as Map<String, Any?>)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MetaFieldModel) =
        AnyAdapter.toJson(writer, customScalarAdapters, value.fields)
}

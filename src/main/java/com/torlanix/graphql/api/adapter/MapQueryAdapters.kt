package com.torlanix.graphql.api.adapter

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.AnyAdapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.ObjectType
import com.apollographql.apollo.api.json.JsonReader
import com.apollographql.apollo.api.json.JsonWriter

/**
 * Reads a query's `data` object as maps and lists (Apollo's AnyAdapter) and builds the query's Data from them,
 * in place of the per-field adapters that Apollo's code generator writes. Responses are only read: the app keeps
 * no normalized cache, so nothing writes a Data back.
 */
class MapQueryAdapter<D>(private val build: (Map<String, Any?>) -> D) : Adapter<D> {
    @Suppress("UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): D =
        build(AnyAdapter.fromJson(reader, customScalarAdapters) as Map<String, Any?>)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: D) {
        throw UnsupportedOperationException("query responses are read only")
    }
}

/** Writes a query's variables as one JSON object member each. */
fun JsonWriter.writeVariables(variables: Map<String, Any?>) {
    variables.forEach { (name, value) ->
        name(name)
        if (value == null) nullValue() else AnyAdapter.toJson(this, CustomScalarAdapters.Empty, value)
    }
}

/** The root field of a query on the schema's Query type. */
fun queryRootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder("Query").build()).build()

/** Typed reads of a response object's fields. */
fun Map<String, Any?>.string(field: String): String? = this[field] as? String
fun Map<String, Any?>.int(field: String): Int? = double(field)?.toInt()
fun Map<String, Any?>.double(field: String): Double? = this[field]?.toString()?.toDoubleOrNull()

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.objects(field: String): List<Map<String, Any?>?>? = (this[field] as? List<Map<String, Any?>?>)

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.obj(field: String): Map<String, Any?>? = this[field] as? Map<String, Any?>

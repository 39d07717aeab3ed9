package com.quasatra.app.morpheus.core.datastore

/**
 * A write to the data store, told by the path written.
 */
data class DataStoreEventHolder(
    val path: String,
)

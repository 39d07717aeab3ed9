/*
 * Defines the root Query type and the favorite field's shopId argument, which
 * FavoriteListQuerySelections binds to the query's variable.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.CompiledArgumentDefinition
import com.apollographql.apollo.api.ObjectType

/** The schema's root query type. */
class Query {
  companion object {
    val type: ObjectType = ObjectType.Builder(name = "Query").build()

    val __favorite_shopId: CompiledArgumentDefinition = CompiledArgumentDefinition.Builder(name = "shopId").build()
  }
}

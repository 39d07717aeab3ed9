/*
 * Declares the GraphQL custom scalar JSON for Apollo, paired with a Kotlin class name.
 */
package com.torlanix.graphql.api.type

import com.apollographql.apollo.api.CustomScalarType

class JSON {
  companion object {
    val type: CustomScalarType = CustomScalarType(
        "JSON", 
        "com.torlanix.data.bffmodel.scalar.NyBffJson"
    )
  }
}

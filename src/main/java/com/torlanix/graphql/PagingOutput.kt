package com.torlanix.graphql

/** How many items a paged query has in all. */
class PagingOutput(val totalCount: Int)

package com.torlanix.graphql.api

/** The smart tags of a category's list: each tag filters the list by its [name]. */
class Android_smartTagDataQuery(val categoryId: Int) {
    class Tag(val name: String)
}

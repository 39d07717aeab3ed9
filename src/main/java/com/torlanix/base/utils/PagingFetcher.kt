package com.torlanix.base.utils

/** Where a page starts and how long it is; the fetch tells the total it learns from the answer. */
class PageInfo(val pageStart: Int, val pageSize: Int) {
    var totalCount = 0
        private set

    fun updateTotalCount(totalCount: Int) {
        this.totalCount = totalCount
    }
}

/** Fetches a paged list whole, [pageSize] rows a request. */
class PagingFetcher(private val pageSize: Int) {
    /** Calls [fetch] with the page index and its [PageInfo] until a page comes back empty or the total is reached. */
    suspend fun <T> fetchAll(fetch: suspend (Int, PageInfo) -> List<T>): List<T> {
        val all = mutableListOf<T>()
        var page = 0
        while (true) {
            val info = PageInfo(page * pageSize, pageSize)
            val items = fetch(page, info)
            all += items
            page++
            if (items.isEmpty() || page * pageSize >= info.totalCount) return all
        }
    }
}

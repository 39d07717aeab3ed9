package com.torlanix.base.api

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.ApolloResponse
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.network.okHttpClient
import okhttp3.OkHttpClient

/** The shop's GraphQL endpoint (`graphql` under [ApiClients.baseUrl]) through Apollo. */
object GraphQLApiClient {
    private var current: Pair<String, ApolloClient>? = null

    /** The client for the current address (rebuilt when the address changes). */
    @Synchronized
    private fun client(): ApolloClient {
        val url = ApiClients.baseUrl().trimEnd('/') + "/graphql"
        current?.let { if (it.first == url) return it.second }
        // The shop site's cookies go along (the member's login, shared with the web views and the REST calls).
        return ApolloClient.Builder().serverUrl(url).okHttpClient(OkHttpClient.Builder().cookieJar(WebViewCookieJar()).build())
            .build().also { current = url to it }
    }

    /** Runs [query]; GraphQL errors come back in the response, a failed request as its exception. */
    suspend fun <D : Query.Data> executeQuery(query: Query<D>): ApolloResponse<D> {
        val response = client().query(query).execute()
        response.exception?.let { throw it }
        return response
    }
}

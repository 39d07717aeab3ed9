package com.torlanix.retrofit

import com.apollographql.apollo.api.ApolloResponse
import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.graphql.api.HotSaleRankingListQuery
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.runBlocking

/** The shop's API calls that screens subscribe to as Rx streams (answers on the main thread). */
object TorlaNixApiClient {
    fun getHotSaleRankingList(query: HotSaleRankingListQuery): Flowable<ApolloResponse<HotSaleRankingListQuery.Data>> =
        Flowable.fromCallable { runBlocking { GraphQLApiClient.executeQuery(query) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

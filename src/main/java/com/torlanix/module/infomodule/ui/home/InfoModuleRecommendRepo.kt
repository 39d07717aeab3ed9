/*
 * Fetches the shop's editor picks over GraphQL and turns them into info module wrappers for the
 * recommendation list. The suspend function fetchRecommendList queries with the configured shop
 * id. It throws ApiErrorException when the response carries errors. Otherwise it maps every
 * non-null pick, and a missing list yields an empty result.
 */
package com.torlanix.module.infomodule.ui.home

import com.torlanix.base.api.GraphQLApiClient
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.graphql.api.InfoModuleRecommendQuery
import com.torlanix.memberzone.v2.loyaltypoint.ApiErrorException
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleRecommendWrapper
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper

class InfoModuleRecommendRepo {

    suspend fun fetchRecommendList(): List<InfoModuleWrapper> {
        val response = GraphQLApiClient.executeQuery(
            InfoModuleRecommendQuery(
                NyConfigV2.getShopId()
            )
        )
        // GraphQL errors are reported as a BFF error display code
        if (response.hasErrors() && !response.errors.isNullOrEmpty()) {
            throw ApiErrorException(ErrorDisplayCodeUtil.getDisplayCode(ErrorDisplayCodeUtil.Host.BFF, "052", "01"))
        }
        // Null entries are filtered out before mapping, and a null data or list falls through to
        // emptyList in mapToWrappers.
        return mapToWrappers(response.data?.editorPickList?.filterNotNull())
    }

    private fun mapToWrappers(list: List<InfoModuleRecommendQuery.EditorPickList>?): List<InfoModuleWrapper> =
        list?.map {
            // Null text fields become empty strings, a null content id becomes 0, and type passes
            // through toString.
            InfoModuleRecommendWrapper(
                it.title.orEmpty(),
                it.subTitle.orEmpty(),
                it.publishedDate.orEmpty(),
                it.type.toString(),
                it.firmUrl.orEmpty(),
                it.coverImageUrl.orEmpty(),
                it.pubContentId ?: 0
            )
        } ?: emptyList()
}

package com.torlanix.membercollection

import com.torlanix.TorlaNixApp
import com.torlanix.base.api.ApiClients
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.utils.errorcode.ErrorDisplayCodeUtil
import com.torlanix.base.utils.errorcode.withDisplayCodeException
import com.torlanix.settings.NySetting

/** The member collections (member-only product groups) that the logged-in member belongs to. */
class MemberCollectionRepo {
    /** The ids of the member's collections; a visitor who is not logged in belongs to none. */
    suspend fun getMemberCollectionIds(): List<String> {
        val memberCode = NySetting(TorlaNixApp.getAppContext()).getMemberCode()
        if (memberCode.isEmpty()) return emptyList()
        return ApiClients.shop().getMemberCollectionIds(NyConfigV2.getShopId(), memberCode)
    }

    /** [getMemberCollectionIds], a failure carrying the display code of [page]. */
    suspend fun fetchMemberCollectionIdList(page: ErrorDisplayCodeUtil.Page): List<String> =
        withDisplayCodeException({ IllegalStateException(ErrorDisplayCodeUtil.getDisplayCode(ErrorDisplayCodeUtil.Host.BFF, page.code, "09"), it) }) {
            getMemberCollectionIds()
        }
}

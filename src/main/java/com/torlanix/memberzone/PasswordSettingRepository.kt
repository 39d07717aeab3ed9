package com.torlanix.memberzone

import com.google.gson.JsonObject
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.config.NyConfigV2
import io.reactivex.Single

/** Sets the logged-in member's password (after a phone was bound to the member). */
class PasswordSettingRepository {
    /** The server's answer: ReturnCode API0001 when set, otherwise a Message saying why not. */
    fun setPassword(countryCode: String, phoneNumber: String, password: String): Single<JsonObject> =
        LoginApiClient.sms().setPassword(
            NyConfigV2.getShopId(),
            JsonObject().apply {
                addProperty("CountryCode", countryCode)
                addProperty("Phone", phoneNumber)
                addProperty("Password", password)
            },
        )
}

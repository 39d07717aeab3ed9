package com.torlanix.data.model.referee

import com.google.gson.annotations.SerializedName

/** The shop's stores that can be a referee. */
class RefereeLocationList(
    @SerializedName("ReturnCode") val returnCode: String,
    @SerializedName("Message") val message: String,
    @SerializedName("Datum") val datum: Datum,
) {
    class Datum(@JvmField val LocationList: List<RefereeLocationListInfo>)
}

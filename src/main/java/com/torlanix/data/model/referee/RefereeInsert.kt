package com.torlanix.data.model.referee

import com.google.gson.annotations.SerializedName

/** The answer to a referee binding: API0001 when bound; [message] explains the others; [data] names the referee. */
class RefereeInsert(
    @SerializedName("ReturnCode") val returnCode: String = "",
    @SerializedName("Message") val message: String? = null,
    @SerializedName("Data") val data: Data? = null,
) {
    /** The store ([locationName]) and the employee ([name], null for a store alone) now bound. */
    class Data(@SerializedName("LocationName") val locationName: String?, @SerializedName("Name") val name: String?)
}

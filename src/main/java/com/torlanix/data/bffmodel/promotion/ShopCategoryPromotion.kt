package com.torlanix.data.bffmodel.promotion

import com.google.gson.annotations.SerializedName

/** A promotion of a category, running from [beginAt] to [endAt] (ISO-8601 times). */
class ShopCategoryPromotion(
    @SerializedName("Title") val title: String = "",
    @SerializedName("BeginAt") val beginAt: String = "",
    @SerializedName("EndAt") val endAt: String = "",
)

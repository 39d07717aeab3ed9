package com.torlanix.data.model.referee

import com.google.gson.annotations.SerializedName

/** The answer to a referee binding: API0001 when bound. */
class RefereeInsert(@SerializedName("ReturnCode") val returnCode: String = "")

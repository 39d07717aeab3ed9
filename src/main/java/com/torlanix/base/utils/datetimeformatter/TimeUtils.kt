package com.torlanix.base.utils.datetimeformatter

import java.util.Calendar

object TimeUtils {
    /** Whether [time] (epoch ms) falls on another calendar day than now. */
    fun isNotToday(time: Long): Boolean {
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val now = Calendar.getInstance()
        return then.get(Calendar.YEAR) != now.get(Calendar.YEAR) || then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
    }
}

package com.torlanix.base.utils.datetimeformatter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A moment ([time], epoch ms) as the app writes dates with their time. */
class DateTimeFormatter private constructor(private val time: Long) {
    fun format(): CharSequence = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(Date(time))

    companion object {
        fun of(time: Long) = DateTimeFormatter(time)
    }
}

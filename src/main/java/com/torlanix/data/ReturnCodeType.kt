package com.torlanix.data

/** The answers of the shop's API: API0001 done, API0002 refused; API0003 out of its time; API2001 done with a notice, API2002 nothing to do. */
enum class ReturnCodeType {
    API0001, API0002, API0003, API2001, API2002;

    companion object {
        /** The type of [code], or null for a code the app does not know. */
        fun from(code: String?): ReturnCodeType? = entries.firstOrNull { it.name == code }
    }
}

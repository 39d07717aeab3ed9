package com.torlanix.data

/** The answers of the shop's API: API0001 done, API0002 refused; API2001 done with a notice, API2002 nothing to do. */
enum class ReturnCodeType { API0001, API0002, API2001, API2002 }

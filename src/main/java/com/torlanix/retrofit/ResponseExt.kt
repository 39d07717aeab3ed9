package com.torlanix.retrofit

import retrofit2.HttpException
import retrofit2.Response

/** The body of a successful response; an error status or an empty body throws. */
fun <T> Response<T>.bodyOrThrow(): T = body()?.takeIf { isSuccessful } ?: throw HttpException(this)

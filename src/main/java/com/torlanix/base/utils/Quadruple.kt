package com.torlanix.base.utils

/** Four values. */
data class Quadruple<A, B, C, D>(val first: A?, val second: B?, val third: C?, val fourth: D?)

package com.torlanix.base.retrofit

/** A failure shown to the user by its code only (e.g. "DC-503"), for support to look up. */
class DisplayCodeException(val displayCode: String) : Exception(displayCode)

package com.torlanix.memberzone.v2.loyaltypoint

/** An API answered with an error; [displayCode] is its error display code, shown to the user as the message. */
class ApiErrorException(val displayCode: String) : Exception(displayCode)

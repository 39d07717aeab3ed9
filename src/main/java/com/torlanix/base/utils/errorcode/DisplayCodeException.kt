package com.torlanix.base.utils.errorcode

/**
 * Runs [block]; a failure comes out as [mapper] turns it (an error carrying the display code of the call that
 * failed).
 */
inline fun <T> withDisplayCodeException(mapper: (Throwable) -> Throwable, block: () -> T): T =
    try {
        block()
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Throwable) {
        throw mapper(e)
    }

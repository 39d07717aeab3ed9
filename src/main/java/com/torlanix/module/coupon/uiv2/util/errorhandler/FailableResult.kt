package com.torlanix.module.coupon.uiv2.util.errorhandler

/** A result that still has a value when parts of it failed: [errors] holds those failures. */
data class FailableResult<T>(val result: T, val errors: List<Throwable>)

/** Gathers the errors of several [FailableResult]s (from parallel jobs too) while handing on their values. */
class ErrorCollector {
    private val errors = mutableListOf<Throwable>()

    fun <T> collect(failable: FailableResult<T>): T {
        synchronized(errors) { errors += failable.errors }
        return failable.result
    }

    fun getErrors(): List<Throwable> = synchronized(errors) { errors.toList() }
}

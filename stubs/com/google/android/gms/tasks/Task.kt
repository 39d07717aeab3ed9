// Stand-in for Google Play services' Task (com.google.android.gms.tasks), as the in-app update stand-in returns it.
package com.google.android.gms.tasks

/** A finished task: listeners run at once with its result or failure. */
class Task<T>(private val result: T?, private val failure: Exception?) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> = apply { result?.let(listener) }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> = apply { failure?.let(listener) }
}

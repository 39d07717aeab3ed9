package com.torlanix.base.events

/** A value sent once through LiveData: the first observer that asks takes it, later asks get null. */
class LiveEvent<T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}

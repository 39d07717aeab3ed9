package com.quasatra.app.morpheus.misc

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list that may be changed and read from several threads at once. Iteration walks a snapshot,
 * so elements added or removed meanwhile do not disturb it.
 */
class AtomicMutableList<T> : Iterable<T> {
    private val items = CopyOnWriteArrayList<T>()

    val size: Int
        get() = items.size

    fun add(element: T): Boolean = items.add(element)

    fun removeAll(predicate: (T) -> Boolean): Boolean = items.removeIf(predicate)

    override fun iterator(): Iterator<T> = items.iterator()
}

package com.quasatra.app.morpheus.cache

/**
 * In-memory cache that keeps at most [capacity] entries and drops the least recently used one.
 * Not thread-safe: PartitionedCache guards each instance with its own lock.
 */
class MemoryLRUCache<K, V>(private val capacity: Int) {
    private val entries = object : LinkedHashMap<K, V>(capacity, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > capacity
    }

    fun get(key: K): V? = entries[key]

    fun put(key: K, value: V) {
        entries[key] = value
    }
}

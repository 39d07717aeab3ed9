package com.quasatra.app.morpheus.cache

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A loading cache split into [partitions] MemoryLRUCache instances, each behind its own lock, so
 * lookups of different keys seldom wait on each other.
 *
 * @param cacheFactory builds the cache of one partition.
 * @param keyOf turns a key into the inner key that is stored and that picks the partition.
 * @param loader computes the value of a key that is not cached. It runs outside the lock, so two
 *   callers missing the same key at once may both load it; the later result is kept.
 */
class PartitionedCache<K, IK, V>(
    partitions: Int,
    cacheFactory: () -> MemoryLRUCache<IK, V>,
    private val keyOf: (K) -> IK,
    private val loader: suspend (K) -> V,
) {
    private class Partition<IK, V>(val cache: MemoryLRUCache<IK, V>) {
        val lock = Mutex()
    }

    private val partitions: List<Partition<IK, V>> = List(partitions) { Partition(cacheFactory()) }

    suspend fun get(key: K): V {
        val innerKey = keyOf(key)
        val partition = partitions[(innerKey.hashCode() and Int.MAX_VALUE) % partitions.size]
        partition.lock.withLock { partition.cache.get(innerKey) }?.let { return it }
        val value = loader(key)
        partition.lock.withLock { partition.cache.put(innerKey, value) }
        return value
    }
}

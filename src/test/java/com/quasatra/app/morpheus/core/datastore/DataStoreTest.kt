/*
 * Unit tests of DataStore. One checks that a path subscriber hears only writes to its own path,
 * and the other applies a series of path edits and compares the resulting JSON.
 */
package com.quasatra.app.morpheus.core.datastore

import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test

class DataStoreTest {
    @Test
    fun subscriberHearsSetAtItsPathOnly() = runBlocking {
        val store = DataStore(this)
        val heard = mutableListOf<String>()
        val listener: (String) -> Unit = { heard += it }
        store.subscribe("key", "user.name", listener, "test")

        store.setData("cart.count", 2)
        store.setData("user.name", "Ann")
        // The listener may run later on the store's scope, so the test polls for up to 5 s; the
        // earlier cart.count write must not show up in the list.
        withTimeout(5_000) { while (heard.isEmpty()) delay(10) }

        assertEquals(listOf("user.name"), heard)
        store.unsubscribe("key", "user.name", listener)
    }

    @Test
    fun pathWritesEditTheData() {
        val store = DataStore(CoroutineScope(Dispatchers.Unconfined))

        store.setData("cart.items", listOf("a", "c"))
        store.insertArrayData("cart.items", "b", 1)
        store.pushArrayData("cart.items", "d")
        store.deleteData("cart.items.0")
        store.setData("cart.tags.1", "x")
        store.setData("user", mapOf("name" to "Ann", "age" to 3))
        store.emptyData("user.name")
        store.deleteData("user.age")

        // Trace: [a,c], then insert b at 1 gives [a,b,c], push d gives [a,b,c,d], delete 0 gives
        // [b,c,d]. tags.1 on a missing path gives [null,"x"]. emptyData leaves name as "", and age
        // is deleted.
        assertEquals(
            json.parseToJsonElement("""{"cart":{"items":["b","c","d"],"tags":[null,"x"]},"user":{"name":""}}"""),
            store.data,
        )
    }
}

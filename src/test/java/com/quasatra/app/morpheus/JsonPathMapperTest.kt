/*
 * Tests JsonPathMapper after loading its JMESPath script from the test resources. Two rules
 * applied to one input yield a single object, with name from the first rule and count 3 from the
 * second, and a rule that does not parse returns the input unchanged.
 */
package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.misc.serializetion.json
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class JsonPathMapperTest {
    private val input = json.parseToJsonElement("""{"user":{"name":"Ann"},"items":[1,2,3]}""")

    private fun mapper() = JsonPathMapper().also { mapper ->
        runBlocking {
            mapper.setJmespathScript(javaClass.classLoader.getResource("morpheus/jmespath.js")!!.readText())
        }
    }

    @Test
    fun twoRulesMapTheDocument() = runBlocking {
        val mapped = mapper().queriesToJsonElement(input, listOf("{name: user.name}", "{name: name, count: length(items)}"))

        assertEquals(json.parseToJsonElement("""{"name":"Ann","count":3}"""), mapped)
    }

    @Test
    fun brokenRuleGivesInputBack() = runBlocking {
        assertEquals(input, mapper().queriesToJsonElement(input, listOf("user.[")))
    }
}

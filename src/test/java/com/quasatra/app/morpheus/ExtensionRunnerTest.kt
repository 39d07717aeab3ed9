/*
 * Checks ExtensionRunner.run end to end. The script defines globalThis.oracleScript.runExtension,
 * which receives the run environment, the audience and the config, and returns a JSON string. The
 * test writes all three inputs into channelName and decodes the returned string back into
 * DCReadComponentRelatedTypeRaw to compare it.
 */
package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.misc.serializetion.json
import com.quasatra.app.morpheus.model.aggregate.DCComponentRaw
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class ExtensionRunnerTest {
    @Test
    fun runsExtensionScriptOnConfig() {
        val script = """
            globalThis.oracleScript = {
              runExtension: function (runEnv, audience, config) {
                var copy = structuredClone(config);
                copy.component.channelName = runEnv + ":" + audience.lang + ":" + audience.memberCollectionIdList.join(",");
                return JSON.stringify(copy);
              }
            };
        """
        val config = DCReadComponentRelatedTypeRaw(DCComponentRaw(id = "c1", channelName = "old"))

        val result = ExtensionRunner().run(
            dispatcher = Dispatchers.Default,
            script = script,
            runEnv = "CONFIG_LOAD_AFTER",
            audienceInfo = AudienceInfo(lang = "en", memberCollectionIdList = listOf("m1", "m2")),
            config = ExtensionConfig.ComponentConfigType(config),
        )

        // The expected channelName is CONFIG_LOAD_AFTER:en:m1,m2, with the member ids joined by
        // commas; !! makes a null result fail the test.
        assertEquals(
            DCReadComponentRelatedTypeRaw(DCComponentRaw(id = "c1", channelName = "CONFIG_LOAD_AFTER:en:m1,m2")),
            json.decodeFromString(DCReadComponentRelatedTypeRaw.serializer(), result!!),
        )
    }
}

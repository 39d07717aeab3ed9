/*
 * Evaluates JMESPath rules on engines borrowed from a ZiplinePool. setJmesExtScript must be called
 * first, because evaluate runs nothing while no script is stored and returns an empty string.
 * evaluate builds its source with generateJmesPathScript and runs it on a borrowed engine. On
 * failure it logs the error, hands the details to the DebuggerStore debugger when one exists, and
 * returns an empty string.
 */
package com.quasatra.app.morpheus

import com.quasatra.app.morpheus.debug.DebugInfo
import com.quasatra.app.morpheus.debug.DebuggerStore
import com.quasatra.app.morpheus.debug.JsInputInfo
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel

class JmesPathParser() {
    private var jmesExtScript: String? = null
    private val ziplinePool = ZiplinePool()

    /**
     * 評估給定的 JMES Path 規則，並將結果作為 JSON 字串返回。
     *
     * 此函數使用 QuickJs（jmespath）執行指定的 JMES Path 規則在提供的輸入 JSON 字串上。
     * 它處理結果的轉換並返回最終結果作為 JSON 字串。
     *
     * @param inputJson 要評估的輸入 JSON 字串，或 null（可空）。
     * @param rule 要應用於輸入 JSON 的 JMES Path 規則，或 null（可空）。
     * @return 評估的結果作為 JSON 字串，或在腳本未設定或評估失敗時返回空字串。
     */
    suspend fun evaluate(
        inputJson: String?,
        rule: String?,
    ): String {
        return ziplinePool.withZipline { zipline ->
            val jsRunTimeRes =
                if (jmesExtScript == null) {
                    null
                } else {
                    try {
                        zipline.quickJs
                            .evaluate(generateJmesPathScript(inputJson, rule))
                    } catch (e: Exception) {
                        DCLogger.log(LogLevel.Error) {
                            "[KERNEL] evaluate error: $e ,with input: $inputJson , with rule: $rule"
                        }

                        // Null inputs are passed along as the text null because toString is called
                        // on them.
                        DebuggerStore.getDebugger()?.extract(
                            DebugInfo.fromJsEngine(
                                message = e.message ?: "",
                                scriptName = "jmespathScript",
                                inputs =
                                    listOf(
                                        JsInputInfo("target", inputJson.toString()),
                                        JsInputInfo("rule", rule.toString()),
                                    ),
                            ),
                        )

                        null
                    }
                }
            // A missing script, a caught error and a null result all become the empty string.
            jsRunTimeRes?.toString() ?: ""
        }
    }

    /**
     * The field is set before the pool is initialized; evaluate checks only this field to decide
     * whether to run.
     */
    suspend fun setJmesExtScript(script: String?) {
        this.jmesExtScript = script
        ziplinePool.initializeAll(script)
    }
}

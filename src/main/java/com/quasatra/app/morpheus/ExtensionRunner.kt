/*
 * Runs a JavaScript extension in a fresh Zipline engine and returns what the script's runExtension
 * call gives back, as a string. run first turns the config's payload into JSON text with
 * toJsonString and builds an audience JSON object from the AudienceInfo fields. It then loads the
 * script as a module and calls runExtension through QuickJs evaluate. Every call creates its own
 * engine and closes it, so no JS state carries over between runs. A null config, a missing page
 * config, an evaluate error and a string-conversion error each end in a null result, and the
 * errors are logged.
 */
package com.quasatra.app.morpheus

import app.cash.zipline.Zipline

import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.infra.page.PageConfig
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement

import kotlinx.coroutines.CoroutineDispatcher

class ExtensionRunner {
    /**
     * Set through setScript; run takes its script through its own parameter.
     */
    var extensionScript: String? = null

    /**
     * 執行 Extension 的 JavaScript 腳本。
     *
     * 這個方法接收腳本、runEnv、audience 資訊和配置，透過 Zipline 引擎執行 JavaScript 程式碼，
     * 並回傳執行結果的 JSON 字串。執行後若發生錯誤，會記錄相關錯誤訊息。
     *
     * Args:
     *     dispatcher (CoroutineDispatcher): 協程分派器，用於 Zipline 引擎執行。
     *     script (String): 要執行的 JavaScript 腳本。
     *     runEnv (String): 執行環境標識。
     *     audienceInfo (AudienceInfo): 受眾資訊物件，包含使用者資訊與上下文資料。
     *     config (ExtensionConfig): Extension 配置資訊，可能為 PageConfig 或 ComponentConfig。
     *
     * Returns:
     *     String?: 執行結果的 JSON 字串，若執行失敗或 config 為 null 則回傳 null。
     *
     * Note:
     *     - 使用 Zipline 引擎與 QuickJs 進行 JavaScript 執行。
     *     - 執行過程中會記錄除錯資訊與錯誤訊息。
     *     - 支援對 PageConfig 與 ComponentConfig 的處理，將其轉換為 JSON 字串。
     *     - 結果會從 QuickJs.evaluate() 取得並轉為字串格式回傳。
     *     - 此方法在執行過程中可能拋出例外，會被捕捉並記錄。
     */
    fun run(
        dispatcher: CoroutineDispatcher,
        script: String,
        runEnv: String,
        audienceInfo: AudienceInfo,
        config: ExtensionConfig?,
    ): String? {
        // A null config ends the call before any logging or engine creation.
        return if (config == null) {
            null
        } else {
            DCLogger.log(LogLevel.Info) {
                "[KERNEL] ExtensionRunner run with audienceInfo = $audienceInfo"
            }

            // Each branch yields JSON text, or null when the inner value is null; a null is
            // interpolated as the literal text null, so runExtension then receives null as its
            // third argument.
            val convertedConfig = when (config) {
                is ExtensionConfig.ComponentConfigType -> {
                    config.componentConfig?.toJsonString()
                }

                is ExtensionConfig.PageConfigType -> {
                    val pageConfig = config.pageConfig
                    // pageConfig is nullable; the three typed cases convert alike, and only a
                    // missing page config aborts the run.
                    when (pageConfig) {
                        is PageConfig.PageRelatedType -> {
                            pageConfig.value?.toJsonString()
                        }

                        is PageConfig.RouteRelatedType -> {
                            pageConfig.value?.toJsonString()
                        }

                        is PageConfig.PageTagRelatedType -> {
                            pageConfig.value?.toJsonString()
                        }

                        null -> {
                            DCLogger.log(LogLevel.Error) {
                                "[KERNEL] ExtensionRunner convertedConfig is null"
                            }
                            // Returns from run itself, not just from this when, so no Zipline is
                            // created.
                            return null
                        }
                    }
                }
            }

            // The string form of this element is spliced unquoted into the JS call, so it reaches
            // runExtension as an object literal.
            val audienceJson = toJsonElement(
                mapOf(
                    "userId" to audienceInfo.userId,
                    "userRoles" to audienceInfo.userRoles,
                    "headers" to audienceInfo.headers,
                    "ip" to audienceInfo.ip,
                    "lang" to audienceInfo.lang,
                    "memberCollectionIdList" to audienceInfo.memberCollectionIdList,
                ),
            )

            // Closed in the finally block on both success and failure.
            val zipline = Zipline.create(dispatcher)
            val result = try {
                // The id given here is the same name the evaluated source reads from globalThis.
                zipline.loadJsModule(script, "oracleScript")
                // The value returned by the immediately invoked function is what evaluate gives
                // back; runEnv is placed inside double quotes, while both JSON values are inlined
                // as they are.
                zipline.quickJs.evaluate("""
                             (function run() {
                               globalThis.structuredClone = val => { // 後端目前有使用此 function，但 Zipline JS Engine 沒支援，用此解法
                                 return JSON.parse(JSON.stringify(val))
                               }
                               var target = globalThis.oracleScript.runExtension("$runEnv", $audienceJson, $convertedConfig);
                               return target;
                             })();
                          """)
            } catch (e: Exception) {
                // Any exception from loading or evaluating is logged with its inputs and becomes a
                // null result.
                DCLogger.log(LogLevel.Error) {
                    "[KERNEL] ExtensionRunner evaluate error: $e ,with audienceInfo: $audienceInfo , with convertedConfig: $convertedConfig"
                }
                null
            } finally {
                zipline.close()
            }

            // A null result, whether from a caught error or from evaluate itself, is returned
            // without further logging.
            if (result == null) {
                null
            } else {
                try {
                    // A failure in toString is logged and yields null instead of propagating.
                    val resultString = result.toString()
                    DCLogger.log(LogLevel.Debug) {
                        "[KERNEL] ExtensionRunner decode result jsonString = $resultString"
                    }
                    resultString
                } catch (e: Exception) {
                    DCLogger.log(LogLevel.Error) {
                        "[KERNEL] ExtensionRunner decode error = [$e]"
                    }
                    null
                }
            }
        }
    }

    fun setScript(script: String?) {
        this.extensionScript = script
    }
}

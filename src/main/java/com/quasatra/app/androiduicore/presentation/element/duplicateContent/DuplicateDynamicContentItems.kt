/*
 * Builds one composable per entry of a JSON list taken from a rule result, each rendering the same
 * child element with that entry's index in context. A bare array is used as is, an object supplies
 * its list under "$list", and any other value, including null, yields no composables.
 */
package com.quasatra.app.androiduicore.presentation.element.duplicateContent

import androidx.compose.runtime.Composable
import com.quasatra.app.androiduicore.presentation.context.DynamicListContent
import com.quasatra.app.androiduicore.presentation.context.DynamicListContextProvider
import com.quasatra.app.androiduicore.presentation.context.EmptyContentListContextProvider
import com.quasatra.app.androiduicore.presentation.element.DCContent
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Only builds lambdas and composes nothing itself; a three-item array gives three lambdas with
 * indexes 0, 1 and 2, run when the caller invokes them.
 */
fun renderDuplicateDynamicContentItems(
    mappedRuleResult: JsonElement?,
    targetChild: String,
): List<@Composable () -> Unit> {
    return when (mappedRuleResult) {
        is JsonArray -> mappedRuleResult.mapIndexed { index: Int, _ ->
            return@mapIndexed @Composable {
                EmptyContentListContextProvider {
                    // Each lambda gets the whole list plus its own index captured from mapIndexed,
                    // so the lambdas differ only by elementIndex.
                    DynamicListContextProvider(
                        dynamicListContent = DynamicListContent(
                            list = mappedRuleResult,
                            elementIndex = index
                        )
                    ) {
                        DCContent(
                            elementId = targetChild
                        )
                    }
                }
            }
        }

        is JsonObject -> {
            // A missing "$list" key makes the chain null, which the trailing elvis turns into an
            // empty list.
            mappedRuleResult["\$list"]
                // A "$list" value that is not an array counts as an empty array
                ?.let { it as? JsonArray ?: JsonArray(emptyList()) }
                ?.let { list ->
                    list.mapIndexed { index: Int, _ ->
                        return@mapIndexed @Composable {
                            EmptyContentListContextProvider {
                                DynamicListContextProvider(
                                    dynamicListContent = DynamicListContent(
                                        list = list,
                                        elementIndex = index
                                    )
                                ) {
                                    DCContent(
                                        elementId = targetChild
                                    )
                                }
                            }
                        }
                    }
                }
                ?:
                listOf()
        }

        else -> listOf()
    }
}

package com.quasatra.app.androiduicore.presentation.element.utils

import androidx.compose.runtime.Stable

import com.quasatra.app.morpheus.model.valueobject.Items

/**
 * Marked Stable so Compose can treat instances as stable inputs. Equality covers all fields, so
 * two configs built from the same state compare equal.
 */
@Stable
data class ElementConfig(

    val elementId: String? = "",
    val elementType: String = "",

     /**
     * All children containers under this parent container.
     */
    val childElementContent: ChildElementContent,
    val childElementItems: Items<*>? = null,

     /**
     * True if this [DuplicateNode] defines a [Items.Dynamic] data source,
     * which means it is the entry point for that data subtree.
     */
    val isDynamicDataSourceRoot: Boolean = false,

     /**
     * The data binding path this element reads from, resolved from `ComponentState.data`.
     */
    val elementDataSource: String? = "",

    val elementCond: String? = "",

    val elementKey: String? = ""
)

package com.quasatra.app.androiduicore.presentation.context

/**
 * Receives the render state of the elements below it, by "<componentId>.<listIndex>.<elementId>"
 * and the item index they render in.
 */
interface ElementRenderTracker {
    fun render(elementGlobalId: String, componentIndex: Int?, state: RenderState)
}

/**
 * Calls [onComplete] once, when each of the items 0 until [index] has reported elements and all
 * of them are FINISH. Elements outside an item count as item 0.
 */
class DefaultElementRenderTracker(private val index: Int, private val onComplete: () -> Unit) : ElementRenderTracker {
    private val states = mutableMapOf<Int, MutableMap<String, RenderState>>()
    private var completed = false

    override fun render(elementGlobalId: String, componentIndex: Int?, state: RenderState) {
        states.getOrPut(componentIndex ?: 0) { mutableMapOf() }[elementGlobalId] = state
        val done = (0 until index).all { item -> states[item]?.let { it.isNotEmpty() && it.values.all { s -> s == RenderState.FINISH } } == true }
        if (done && !completed) {
            completed = true
            onComplete()
        }
    }
}

/*
 * Wires a page's context and coroutine scope into a DCMachine by supplying the Initializing start
 * state, a PageStateMachine and a one-slot state flow that is collected from construction onward.
 * onDestroy tears the page down in order: base cleanup, the event subscriber, components,
 * processor units, then subscriber jobs. onReenter rebuilds the config-loaded event that matches
 * the context's current config and runs the page content fetch-after action with it, so a
 * returning page is refreshed from the config it already holds.
 */
package com.quasatra.app.morpheus.machine.infra.page

import com.quasatra.app.morpheus.appScope
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.DCStateMachine
import com.quasatra.app.morpheus.model.PageEvent
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class PageMachine private constructor(
    context: PageContext,
    scope: CoroutineScope
) :
    DCMachine<PageState, PageEvent, PageContext>(
        context, scope
    ) {

    companion object {
        /**
         * The constructor is private, so this is the only way to build one.
         */
        suspend fun create(context: PageContext, scope: CoroutineScope = appScope): PageMachine {
            return DCMachine.create {
                PageMachine(
                    context,
                    scope
                )
            }
        }
    }

    override val initializingState: PageState
        get() = PageState.Initializing

    /**
     * Replay 1 keeps the latest state for new collectors and one extra slot buffers a second; with
     * SUSPEND, a third emit waits until the collector launched here catches up.
     */
    @NativeCoroutines
    override val machineState: MutableSharedFlow<PageState> =
        MutableSharedFlow<PageState>(1, 1, BufferOverflow.SUSPEND).also { flow ->
            scope.launch { machineStateCollector(flow) }
        }

    override val stateMachine: DCStateMachine<PageState, PageEvent> =
        PageStateMachine(context, scope, initializingState)

    override fun onDestroy() {
        super.onDestroy()
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] PageStateMachine (${context.id}) onDestroy" }

        // Any exception stops the remaining steps and is only logged, so a throwing component
        // leaves the processor units and subscriber jobs untouched.
        try {
            stateMachine.clearEventSubscriber()

            context.componentRefs.forEach { (_, component) ->
                component.onDestroy()
            }

            context.processorUnitRefs.forEach { (_, processorUnit) ->
                processorUnit.onDestroy()
            }

            // Each map is cleared only after its forEach has finished, never while it is being
            // iterated.
            context.processorUnitRefs.clear()

            context.subscriberJobs.forEach { (_, job: Job) ->
                job.cancel()
            }

            context.subscriberJobs.clear()

        } catch (e: Exception) {
            DCLogger.log(
                logLevel = LogLevel.Error,
                message = { "[KERNEL] PageStateMachine (${context.id}) onDestroy error $e" })
        }
    }

    override fun onReenter() {
        DCLogger.log(LogLevel.Verbose) { "[KERNEL] PageStateMachine (${context.id}) onReenter" }

        // Only the three related-config types map to an event; any other config yields null, and
        // the fetch-after action is skipped.
        context.let { ctx ->
            when (val cfg = ctx.config) {
                is PageConfig.PageRelatedType -> PageEvent.GetPageRelatedConfigDone(value = cfg.value)
                is PageConfig.RouteRelatedType -> PageEvent.GetRouteRelatedConfigDone(value = cfg.value)
                is PageConfig.PageTagRelatedType -> PageEvent.GetTagRelatedConfigDone(value = cfg.value)
                else -> null
            }
        }.also {
            it?.let { e ->
                context.appGlobal.infraLifecycleAction.pageContentFetchAfter.execute(
                    context,
                    e
                )
            }
        }
    }
}

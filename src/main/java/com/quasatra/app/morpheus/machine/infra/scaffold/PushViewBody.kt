package com.quasatra.app.morpheus.machine.infra.scaffold

import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ContentIdType
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemContext
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.ScaffoldEvent

/**
 * Builds the body item [id] for a CreateView: its content is the action's contentId (the view id
 * when absent) of the action's content type.
 */
internal suspend fun pushViewBody(
    action: ScaffoldEvent.CreateView,
    machine: ScaffoldStateMachine,
    id: String,
): ScaffoldItemMachine = ScaffoldItemMachine.create(
    ScaffoldItemContext(
        id = id,
        appGlobal = machine.context.appGlobal,
        contentIdType = ContentIdType.from(action.type),
        contentId = action.contentId ?: action.id,
    )
)

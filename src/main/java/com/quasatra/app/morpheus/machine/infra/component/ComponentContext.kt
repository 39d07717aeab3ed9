package com.quasatra.app.morpheus.machine.infra.component

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.model.aggregate.DCReadComponentRelatedTypeRaw
import kotlinx.coroutines.Job

/**
 * A component machine's context. A page or a parent component hands over the component's config
 * ([componentRelatedType]); a scaffold item gives only the [componentId], whose config is then
 * looked up among the loaded pages.
 *
 * @property path the machine's place in the tree ("<page id>.<component id>...."); its processor
 * units are spawned under it.
 * @property level how deep the component is nested; 0 for a root component.
 */
class ComponentContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    componentRelatedType: DCReadComponentRelatedTypeRaw? = null,
    val componentId: String = componentRelatedType?.component?.id ?: id,
    val path: String = "$parent.$id",
    val level: Int = 0,
) : ContextBase() {
    @Volatile
    var config: DCReadComponentRelatedTypeRaw? = componentRelatedType

    val processorUnitRefs: MutableMap<String, DCMachine<*, *, *>> = mutableMapOf()

    val subscriberJobs: MutableMap<String, Job> = mutableMapOf()

    /** The child components by "<this component's config id>.<child component id>". */
    @Volatile
    var childComponentRefs: Map<String, ComponentMachine> = emptyMap()
}

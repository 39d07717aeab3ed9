package com.quasatra.app.morpheus.machine.infra.scaffold

import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.infra.page.PageMachine
import com.quasatra.app.morpheus.machine.infra.scaffoldItem.ScaffoldItemMachine
import com.quasatra.app.morpheus.model.aggregate.DCScaffoldRaw
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The scaffold's items: one per slot of the init config, the stack of body views, and the dialogs
 * by the body item (or the scaffold, for the app-wide ones) they belong to.
 */
class ScaffoldContext(
    override val id: String,
    override val parent: String,
    override val appGlobal: AppGlobal,
    val type: ScaffoldType,
) : ContextBase() {

    /** The slots of the current init config; none when there is no config. */
    val initConfig: DCScaffoldRaw
        get() = appGlobal.configStore.initConfig?.theme?.scaffold ?: DCScaffoldRaw()

    var drawerRef: ScaffoldItemMachine? = null
    var endDrawerRef: ScaffoldItemMachine? = null
    var bottomSheetRef: ScaffoldItemMachine? = null
    var modalRef: ScaffoldItemMachine? = null
    var toastRef: ScaffoldItemMachine? = null
    var fixNavBarRef: ScaffoldItemMachine? = null
    var appBarRef: ScaffoldItemMachine? = null
    var bottomNavBarRef: ScaffoldItemMachine? = null

    /** The body views, the top one last. */
    val bodyRefs: LinkedHashMap<String, ScaffoldItemMachine> = linkedMapOf()

    private val dialogRefs: LinkedHashMap<String, List<ScaffoldItemMachine?>> = linkedMapOf()

    private val _dialogRefsState = MutableStateFlow<Map<String, List<ScaffoldItemMachine?>>>(emptyMap())

    /** The dialogs by key, as of the last notifyDialogRefChange. */
    val dialogRefsState: StateFlow<Map<String, List<ScaffoldItemMachine?>>> = _dialogRefsState

    /** The slot items that exist. */
    val slotRefs: List<ScaffoldItemMachine>
        get() = listOfNotNull(drawerRef, endDrawerRef, bottomSheetRef, modalRef, toastRef, fixNavBarRef, appBarRef, bottomNavBarRef)

    /** Stores the dialogs under [key]; dialogs stored there before are destroyed. */
    fun addDialogRef(key: String, scaffoldItemMachines: List<ScaffoldItemMachine?>) {
        synchronized(dialogRefs) { dialogRefs.put(key, scaffoldItemMachines) }?.forEach { it?.onDestroy() }
    }

    fun removeDialogRef(id: String) {
        synchronized(dialogRefs) { dialogRefs.remove(id) }?.forEach { it?.onDestroy() }
    }

    fun notifyDialogRefChange() {
        _dialogRefsState.value = synchronized(dialogRefs) { LinkedHashMap(dialogRefs) }
    }

    /** Pushes the body [machine] as the top view; a body stored under [id] before is destroyed. */
    fun addBodyRef(id: String, machine: ScaffoldItemMachine) {
        synchronized(bodyRefs) {
            bodyRefs.remove(id).also { bodyRefs[id] = machine }
        }?.onDestroy()
    }

    /** Removes and destroys the body [id]; the page that is then on top is re-entered. */
    fun removeBodyRef(id: String) {
        val removed = synchronized(bodyRefs) { bodyRefs.remove(id) } ?: return
        removed.onDestroy()
        getTopPageMachine(bodyRefs)?.onReenter()
    }

    /** The page of the body view below the top one, if that view shows a page. */
    fun getPreviousPageMachine(bodyRefs: LinkedHashMap<String, ScaffoldItemMachine>): PageMachine? =
        synchronized(bodyRefs) { bodyRefs.values.toList() }.dropLast(1).lastOrNull()?.context?.contentRef as? PageMachine

    /** The page of the top body view, if that view shows a page. */
    fun getTopPageMachine(bodyRefs: LinkedHashMap<String, ScaffoldItemMachine>): PageMachine? =
        synchronized(bodyRefs) { bodyRefs.values.lastOrNull() }?.context?.contentRef as? PageMachine

    /** All items: slots, dialogs and body views. */
    fun allRefs(): List<ScaffoldItemMachine> =
        slotRefs + synchronized(dialogRefs) { dialogRefs.values.flatten().filterNotNull() } +
            synchronized(bodyRefs) { bodyRefs.values.toList() }
}

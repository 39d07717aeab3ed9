package com.torlanix.base.modulecontract

import android.content.Context
import com.torlanix.nineyirouter.CustomRouteAtlas
import com.torlanix.nineyirouter.NyRouter
import java.util.ServiceLoader

/** A module of the app that registers itself (META-INF/services) and is set up once with the app's context. */
interface ModuleApplication {
    fun initialize(context: Context)
}

/** A module that brings its own routes. */
interface RouteAtlasProvider {
    fun createRouteAtlas(): CustomRouteAtlas
}

/**
 * Finds the app's modules through their ServiceLoader registrations, initializes each once and adds their route
 * atlases to the router.
 */
object ModuleApplicationLoader {
    private var modules: List<ModuleApplication>? = null

    @Synchronized
    fun load(context: Context): List<ModuleApplication> = modules ?: ServiceLoader
        .load(ModuleApplication::class.java, ModuleApplication::class.java.classLoader).toList()
        .onEach { module ->
            module.initialize(context.applicationContext)
            (module as? RouteAtlasProvider)?.let { NyRouter.addRouteAtlas(it.createRouteAtlas()) }
        }
        .also { modules = it }

    /** The loaded module of type [T], or null when the app has none. */
    inline fun <reified T : ModuleApplication> find(context: Context): T? = load(context).filterIsInstance<T>().firstOrNull()
}

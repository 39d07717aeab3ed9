package com.torlanix

import android.app.Application
import android.content.Context
import android.content.res.Resources
import androidx.work.Configuration
import com.torlanix.base.modulecontract.ModuleApplicationLoader
import com.torlanix.base.modulecontract.NaviClassifierProvider

/** The Application: holds the app context for the app's singletons and configures WorkManager. */
class TorlaNixApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        app = this
        NaviClassifierProvider.install(this)
        ModuleApplicationLoader.load(this)
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setMinimumLoggingLevel(android.util.Log.INFO).build()

    companion object {
        private lateinit var app: TorlaNixApp

        @JvmStatic
        fun getAppContext(): Context = app.applicationContext

        @JvmStatic
        fun getAppResources(): Resources = app.resources
    }
}

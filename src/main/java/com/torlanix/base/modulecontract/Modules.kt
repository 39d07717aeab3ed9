package com.torlanix.base.modulecontract

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.settings.NySetting
import com.torlanix.utils.CookieHelper

/** Login state changes that other modules ask for. */
class LoginManager {
    /** Forgets the member on this device (the member cookie). */
    fun clearLoginState() = CookieHelper.removeMemberCookie()

    fun logout(context: Context) {
        clearLoginState()
        NySetting(context).setMemberCode("")
    }
}

/** The app's modules as the rest of the app reaches them. */
class ModuleProvider private constructor() {
    private val loginManager = LoginManager()

    fun getLoginManager() = loginManager

    companion object {
        private val instance = ModuleProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** Opens one screen. */
fun interface INavigator {
    fun navigate(context: Context?)
}

/** Turns a link into the screen it opens, or null when no screen of the app takes it. */
fun interface Classifier {
    fun parse(url: String?): INavigator?
}

object NaviClassifierProvider {
    private var classifier: Classifier? = null

    /** Installed by the Application: links resolve through the route table's paths. */
    fun install(context: Context) {
        classifier = Classifier { url ->
            val path = url?.let { Uri.parse(it).path }
            // The link's query parameters become the screen's arguments (e.g. an info-module list's targetType).
            val args = url?.let { Uri.parse(it) }?.let { uri -> Bundle().apply { uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) } } }
            path?.let { NyRouter.buildByPath(context, it) }?.withInfo { args?.let { withArgs { it } } }
                ?.let { route -> INavigator { route.navigate(it ?: context) } }
        }
    }

    @JvmStatic
    fun getClassifier(): Classifier? = classifier
}

package com.torlanix.base.modulecontract

import android.content.Context
import android.net.Uri
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.work.EndSessionWorker
import com.torlanix.data.model.layout.LayoutTemplateData
import com.torlanix.base.router.args.QuasaTraActivityArgs
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.routeargs.argsgen.NyBaseRoutes
import com.torlanix.settings.NySetting
import com.torlanix.utils.CookieHelper
import com.torlanix.utils.TargetUtils

/** Login state changes that other modules ask for. */
class LoginManager {
    /** Forgets the member on this device (the member cookie). */
    fun clearLoginState() = CookieHelper.removeMemberCookie()

    /** Logs the member out here, and ends the session on the server in the background. */
    fun logout(context: Context) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(EndSessionWorker::class.java))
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

/** Turns a link into the screen it opens, or null when no screen of the app takes it. */
fun interface Classifier {
    fun parse(url: String?): INavigator?

    /** Where a tapped header block ([data]) of [shopId]'s lists leads: its link. */
    fun getNavigator(data: LayoutTemplateData, shopId: Int): INavigator? = parse(data.Link)
}

object NaviClassifierProvider {
    private var classifier: Classifier? = null

    /**
     * Installed by the Application: links of the app's scheme and of the shop's own site resolve through the route
     * table's paths (a product link `/SalePage/Index/{id}` to the product page), links to the DC app's pages open
     * their DC screen; other links are not the app's.
     */
    fun install(context: Context) {
        classifier = Classifier { url ->
            val uri = url?.let { Uri.parse(it) }
            uri?.takeIf { it.scheme == APP_SCHEME || TargetUtils.isInternalUrl(url, false) }
                ?.let { NyRouter.buildByPath(context, it) }
                ?.let { route -> INavigator { route.navigate(it ?: context) } }
                ?: uri?.let(::dcPageRoute)?.let { route -> INavigator { route.navigate(it ?: context) } }
        }
    }

    /** A link on the domain of the shop's DC app, while it is switched on: the DC screen of the route of its path. */
    private fun dcPageRoute(uri: Uri): RouteMeta? {
        val app = QuasaTraAppProvider.getApp()?.takeIf { QuasaTraAppProvider.getInitInfo()?.isAvailable == true } ?: return null
        val path = uri.path?.ifEmpty { null } ?: "/"
        if (uri.host != app.appGlobal.domain) return null
        return NyBaseRoutes.quasaTraMainPage(NyRouteDestinations).withInfo { withArgs { QuasaTraActivityArgs(path).toBundle() } }
    }

    private const val APP_SCHEME = "torlanix"

    @JvmStatic
    fun getClassifier(): Classifier? = classifier
}

package com.torlanix.base.modulecontract

import android.content.Context
import android.net.Uri
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.torlanix.base.enumator.GcmNotifyMessageTargetType
import com.torlanix.TorlaNixApp
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.data.model.NotifyMessage
import com.torlanix.utils.ActivityNavUtils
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

        private inline fun <reified T> module(): T? =
            ModuleApplicationLoader.load(TorlaNixApp.getAppContext()).filterIsInstance<T>().firstOrNull()

        /** The promotion module, or null when the app is built without one. */
        @JvmStatic
        fun getPromotionApplication(): PromotionApplication? = module()

        @JvmStatic
        fun getCouponModule(): CouponModule = module() ?: NoModule

        @JvmStatic
        fun getRoutedModule(): RoutedModule = module() ?: NoModule

        @JvmStatic
        fun getSchemeModule(): SchemeModule = module() ?: NoModule
    }
}

/** The promotion module: its screen of the shop's promotions (a fragment route by its class name). */
interface PromotionApplication : ModuleApplication {
    fun getPromotionFragmentName(): String
}

/** The coupon module: its coupon list (a fragment route by its class name). */
interface CouponModule {
    fun getCouponListFragmentName(): String
}

/** A module that opens one screen of its own through the route table (by its fragment class name). */
interface RoutedModule {
    fun getFragmentName(): String
}

/** A module that opens one screen of its own from the app's links (by its fragment class name). */
interface SchemeModule {
    fun getFragmentName(): String
}

/** Stands for a module the app is built without: its screen has no name, so no side-bar row opens it. */
private object NoModule : CouponModule, RoutedModule, SchemeModule {
    override fun getCouponListFragmentName() = ""

    override fun getFragmentName() = ""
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

    /** The provider itself, as Java callers reach it. */
    @JvmStatic
    fun getInstance() = this

    /**
     * Where a tapped notify [message] leads, by its target's push code (TargetTypeCode) and TargetId: the home page,
     * a sale page, category or CMS page, the info module, or a link (outside the app when no screen takes it);
     * null for a target the app does not know.
     */
    fun getNavigator(message: NotifyMessage): INavigator? {
        val id = message.TargetId.orEmpty()
        val link = when (GcmNotifyMessageTargetType.fromCode(message.TargetTypeCode)) {
            GcmNotifyMessageTargetType.Home -> return INavigator { SchemeRouter.navigateToHome(it) }
            GcmNotifyMessageTargetType.SalePage -> "$APP_SCHEME://shop/SalePage/Index/$id"
            GcmNotifyMessageTargetType.Category -> "$APP_SCHEME://shop/v2/category/$id"
            GcmNotifyMessageTargetType.CustomPage -> "$APP_SCHEME://shop/V2/CustomPage/$id"
            GcmNotifyMessageTargetType.InfoModule -> "$APP_SCHEME://shop/v2/infomodule"
            GcmNotifyMessageTargetType.Url -> return classifier?.parse(id) ?: INavigator { ActivityNavUtils.openWebPage(it, id) }
            null -> return null
        }
        return classifier?.parse(link)
    }
}

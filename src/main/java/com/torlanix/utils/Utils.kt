package com.torlanix.utils

import android.provider.CalendarContract
import com.torlanix.base.router.args.LegacyDcWebEntryUtils
import com.torlanix.data.model.salepagev2info.SalePageWrapper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.webkit.CookieManager
import com.torlanix.base.api.ApiClients
import com.torlanix.base.facebook.FbComponent
import com.torlanix.base.facebook.model.FBData
import com.torlanix.base.config.locale.LocaleConfig
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.base.router.args.ContentRedirectUtils
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleDetailArgumentProvider
import com.torlanix.module.infomodule.ui.detail.InfoModuleDetailActivity
import com.torlanix.base.modulecontract.navigator.INavigator
import com.torlanix.base.router.RoutingNavigator
import com.torlanix.nineyirouter.RouteMeta
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.base.utils.navigator.SchemeRouter
import com.torlanix.settings.referee.RefereeEmployeeListFragment
import com.torlanix.sidebar.newsidebar.ResettableSidebarStatus
import com.torlanix.switchCurrency.SwitchCurrencyFragment
import com.torlanix.routeargs.argsgen.MemberZoneFragmentEntryV3Obj
import com.torlanix.settings.SettingsFragment
import com.torlanix.notify.NotifyTab
import com.torlanix.notify.NotifyTabFragment
import com.torlanix.settings.licenses.LicensesFragment
import com.torlanix.category.salepagelisthistory.SalePageListHistoryFragment
import com.torlanix.reward.RewardPointListFragment
import com.torlanix.shopinformation.ShopInformationTabFragment
import com.torlanix.switchlang.SwitchLangFragment
import com.torlanix.trace.TraceSalePageListFragment
import com.torlanix.web.FanPageWebFragment

/** The member cookie of the shop's site: present while a member is logged in. */
object CookieHelper {
    private const val MEMBER_COOKIE = "auth"

    fun hasMemberCookie(context: Context): Boolean =
        CookieManager.getInstance().getCookie(ApiClients.baseUrl()).orEmpty().split(';')
            .any { it.trim().startsWith("$MEMBER_COOKIE=") && it.trim().length > MEMBER_COOKIE.length + 1 }

    /** Sets the currency cookie of the shop's site to the visitor's currency ([LocaleConfig]). */
    fun updateCookies(context: Context) {
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "currency=${LocaleConfig(context).currencyCode()}")
    }

    /** The shop site's cookies as a Cookie header's value. */
    @JvmStatic
    fun getCookieHeader(@Suppress("UNUSED_PARAMETER") context: Context): String = CookieManager.getInstance().getCookie(ApiClients.baseUrl()).orEmpty()

    fun removeMemberCookie() {
        CookieManager.getInstance().setCookie(ApiClients.baseUrl(), "$MEMBER_COOKIE=; Max-Age=0")
    }

    /** The cookies that a request to [url] sends, by name. */
    fun getCookies(url: String): Map<String, String> =
        CookieManager.getInstance().getCookie(url).orEmpty().split(';').mapNotNull {
            it.trim().split('=', limit = 2).takeIf { pair -> pair.size == 2 }?.let { (name, value) -> name to value }
        }.toMap()

    /** The web views keep cookies, third-party ones too (a payment page's return). */
    fun initCookieManager(activity: Activity?) {
        CookieManager.getInstance().setAcceptCookie(true)
    }

    /** Sets the cookie [name]=[value] of [domain] for [path], kept [expiryDays] days. */
    fun setCookie(domain: String, name: String, value: String, expiryDays: Int, path: String) {
        CookieManager.getInstance().setCookie(domain, "$name=$value; Max-Age=${expiryDays * 86400L}; Path=$path")
    }
}

/** What an app widget asks the home page to show. */
enum class WidgetAction { ShowMemberBarcode, SetInvoiceCarrier }

/** Takes a link before the app's general link handling does; true when taken. */
interface IntentUrlHandler {
    fun handle(activity: Activity, uri: Uri): Boolean
}

/** Takes links to the shop's home page: the home page is already what shows. */
class DoNothingIntentUrlHandler : IntentUrlHandler {
    override fun handle(activity: Activity, uri: Uri): Boolean = uri.path.isNullOrEmpty() || uri.path == "/"
}

object TargetUtils {
    /** Whether [url] is on the shop's own site ([httpsOnly]: and uses https). */
    fun isInternalUrl(url: String, httpsOnly: Boolean): Boolean {
        val uri = Uri.parse(url)
        return uri.host == Uri.parse(ApiClients.baseUrl()).host && (!httpsOnly || uri.scheme == "https")
    }

    /** Whether the app opens [url] itself: a web address ([httpsOnly]: https only) rather than another app's link. */
    fun isSupportedUrl(url: String, httpsOnly: Boolean): Boolean {
        val scheme = Uri.parse(url).scheme
        return scheme == "https" || (!httpsOnly && scheme == "http")
    }
}

object ActivityNavUtils {
    /** Opens a link: a screen of the app when the route table has its path, else outside the app. */
    fun openUrl(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) return
        NaviClassifierProvider.getClassifier()?.parse(url)?.navigate(context) ?: openWebPage(context, url)
    }

    /**
     * Opens the search result of [keyword] ([searchType]: where the search came from; [categoryId]: within that
     * category); [isShoppingCartMode] is not the search's.
     */
    fun navigateToSearchResult(
        context: Context?, keyword: String, @Suppress("UNUSED_PARAMETER") isShoppingCartMode: Boolean,
        searchType: String?, categoryId: String?, isSearchByPartNumber: Boolean,
    ) {
        val args = Bundle().apply {
            putString("keyword", keyword)
            putString("categoryId", categoryId)
            putString("com.torlanix.extra.searchType", searchType)
            putBoolean("com.torlanix.extra.isSearchByPartNumber", isSearchByPartNumber)
        }
        context?.let { ContentRedirectUtils.toRouteMeta(NyRouteDestinations, SEARCH_RESULT_KEY, args).navigate(it) }
    }

    /** The route table's key of the search result. */
    private const val SEARCH_RESULT_KEY = "com.torlanix.search.result.SearchResultFragment"

    /** Opens the info-module item [id] of [type] (Article, Album, Video); [fromPage] is the title of the list it was in. */
    @JvmStatic
    fun navigateToInfoModuleDetail(activity: Activity?, type: String, id: Int, fromPage: String) {
        val args = InfoModuleDetailArgumentProvider.BundleBuilder(id, type, fromPage).build()
        activity?.startActivity(Intent(activity, InfoModuleDetailActivity::class.java).putExtras(args))
    }
    /** Opens a link from a screen: the same as [openUrl]. */
    fun navigateToUri(activity: Activity, uri: String?) = openUrl(activity, uri)

    /**
     * The login page, coming back to [afterDestination] ([redirectUrl] for a web page) after the login;
     * [clearTop]: the login clears the screens above the one that came back.
     */
    fun toLoginPage(afterDestination: RouteMeta?, redirectUrl: String?, clearTop: Boolean): RouteMeta =
        NyRouteDestinations.loginMainActivityRoute(afterfDestination = afterDestination, redirectUrl = redirectUrl, clearTopAfterLogin = clearTop)

    /** The currency switcher (its route is its class name). */
    fun toSwitchCurrency(extraData: Bundle?): INavigator =
        RoutingNavigator(ContentRedirectUtils.toRouteMeta(NyRouteDestinations, SwitchCurrencyFragment::class.java.name, extraData))

    /** After a referee binding: the home page, whose side bar shows the new referee. */
    @JvmStatic
    fun navigateAfterRefereeBinding(activity: Activity?) {
        ResettableSidebarStatus.getInstance().setResetNeeded(true)
        SchemeRouter.navigateToHome(activity)
    }

    /** This app's page of the system settings (to allow a permission denied for good), for a result. */
    fun openAppPermissionSettings(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, requestCode)
    }

    /** The employees of store [locationId] ([locationName]) to pick a referee from. */
    fun openRefereeLocation(activity: Activity?, locationId: Int, locationName: String) {
        val args = Bundle().apply {
            putInt("com.torlanix.location.id", locationId)
            putString("com.torlanix.location.name", locationName)
        }
        activity?.let { ContentRedirectUtils.toRouteMeta(NyRouteDestinations, RefereeEmployeeListFragment::class.java.name, args).navigate(it) }
    }

    /** The notification centre on its [tab] (its route is its class name). */
    fun toNotifyTab(tab: NotifyTab): INavigator = RoutingNavigator(ContentRedirectUtils.toRouteMeta(
        NyRouteDestinations, NotifyTabFragment::class.java.name, Bundle().apply { putString(NotifyTabFragment.ARG_INITIAL_TAB, tab.name) }))

    /** Plays the YouTube video [videoId] (in YouTube's app, else the browser). */
    @JvmStatic
    fun openYoutubeVideo(activity: Activity?, videoId: String) = openWebPage(activity, "https://www.youtube.com/watch?v=$videoId")

    /** Opens a fan-page [post] on Facebook, at its comments when [showComments]. */
    @JvmStatic
    fun openFanPagePost(activity: Activity?, post: FBData, showComments: Boolean) {
        val url = post.getPermalinkUrl() ?: "https://www.facebook.com/" + post.getId().replace("_", "/posts/")
        FbComponent.getInstance().openUrl(activity, if (showComments) "$url#comments" else url)
    }

    /** The settings (its route is its class name). */
    fun toSettings(extraData: Bundle?): INavigator =
        RoutingNavigator(ContentRedirectUtils.toRouteMeta(NyRouteDestinations, SettingsFragment::class.java.name, extraData))

    /** The shop's fan page on its site. */
    fun toFanPageWeb(extraData: Bundle?): INavigator = toFragment(FanPageWebFragment::class.java.name, extraData)

    /** The shop's fan page (its posts), titled with the side bar's name for it. */
    fun toFanPage(extraData: Bundle?): INavigator =
        toFragment(FAN_PAGE_KEY, Bundle(extraData ?: Bundle()).apply { putBoolean("bundle.ismodifytitle", true) })

    /** The member's reward points. */
    fun toRewardPointList(extraData: Bundle?): INavigator = toFragment(RewardPointListFragment::class.java.name, extraData)

    /** The sale pages the member traces. */
    fun toTraceSalePageList(): INavigator = toFragment(TraceSalePageListFragment::class.java.name, null)

    /** The products viewed last. */
    fun toSalePageListHistory(): INavigator = toFragment(SalePageListHistoryFragment::class.java.name, null)

    /** The shop's information page. */
    fun toShopInformation(extraData: Bundle?): INavigator = toFragment(ShopInformationTabFragment::class.java.name, extraData)

    /** The language switcher. */
    fun toSwitchLang(extraData: Bundle?): INavigator = toFragment(SwitchLangFragment::class.java.name, extraData)

    /** The fragment route whose key is [name] (a screen's class name), with [extraData] as its arguments. */
    private fun toFragment(name: String, extraData: Bundle?): INavigator =
        RoutingNavigator(ContentRedirectUtils.toRouteMeta(NyRouteDestinations, name, extraData))

    private const val FAN_PAGE_KEY = "com.torlanix.fanpage.FanPageFragment"

    /** The open-source licences. */
    fun toLicenses(): RouteMeta = ContentRedirectUtils.toRouteMeta(NyRouteDestinations, LicensesFragment::class.java.name)

    /** The shop's privacy policy and terms of service. */
    fun navigateToLegalPage(activity: Activity) = openUrl(activity, ApiClients.baseUrl().trimEnd('/') + "/V2/Legal")

    fun navigateToMemberPage(context: Context) =
        ContentRedirectUtils.toRouteMeta(NyRouteDestinations, MemberZoneFragmentEntryV3Obj.key).navigate(context)

    /** The device's settings. */
    fun navigateToSettingPage(activity: Activity) = activity.startActivity(Intent(Settings.ACTION_SETTINGS))

    /** This app's page of the system settings (notifications, language, permissions). */
    fun navigateToAppPage(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

    /** The product's images full screen from [index]; [requestCode] >= 0 reports the image shown last. */
    @JvmStatic
    fun openImageViewer(activity: Activity, images: ArrayList<String>, index: Int, title: String?, requestCode: Int) {
        val intent = Intent(activity, com.torlanix.product.ProductImageViewerActivity::class.java)
            .putStringArrayListExtra("images", images).putExtra("index", index).putExtra("title", title)
        @Suppress("DEPRECATION")
        if (requestCode >= 0) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
    }

    /** The image gallery: the same viewer as [openImageViewer]. */
    fun navigateToImageGallery(activity: Activity, images: ArrayList<String>, index: Int, title: String?, requestCode: Int) =
        openImageViewer(activity, images, index, title, requestCode)

    /** The web page [url] inside the app. */
    fun navigateToWeb(context: Context, url: String) = LegacyDcWebEntryUtils.createRoute(NyRouteDestinations, url, null).navigate(context)

    /** The web page [url] opened from a page of the cart: it leaves no trace in the back stack. */
    fun navigateToWebInShoppingCartMode(context: Context, url: String) = LegacyDcWebEntryUtils.createRoute(NyRouteDestinations, url, null)
        .withInfo { activity { addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) } }.navigate(context)

    /** The video [url] in the device's player; [isShoppingCartMode] doesn't change it. */
    @JvmStatic
    fun openVideo(activity: Activity, url: String, @Suppress("UNUSED_PARAMETER") isShoppingCartMode: Boolean) =
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))

    /**
     * The calendar's new event for [salePage] going on sale at [millis] (epoch ms as text), with [link]; [action] is
     * ACTION_EDIT or ACTION_INSERT. Throws when no calendar takes it.
     */
    fun navigateToCalendarEvent(context: Context, action: String, salePage: SalePageWrapper, millis: String, link: String) {
        val intent = Intent(action).setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, salePage.title)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis.toLong())
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millis.toLong() + 60 * 60 * 1000)
            .putExtra(CalendarContract.Events.DESCRIPTION, link)
        context.startActivity(intent)
    }

    /** Opens [url] outside the app (browser or the app that takes it). */
    fun openWebPage(context: Context?, url: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Builds the developer menu entries for the debug dialog. Each entry pairs a title with a callback
 * that writes a preference, toggles a config singleton, opens a screen or restarts the app. All
 * entries are created in the init block and appended through addDebugItem to a private mutable
 * list, which callers read through debugItemsView. The locale-override group is always present;
 * every other entry is added only when NyConfigV2.isDebugMode() returns true at construction.
 * Values shown in titles or input fields are read once, when the factory is built, so a new
 * factory is needed to see updated values.
 */
package com.torlanix.settings.debug

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.torlanix.R
import com.torlanix.WelcomePageActivity
import com.torlanix.base.config.CmsConfig
import com.torlanix.base.config.CouponCenterSwitch
import com.torlanix.base.config.QuasaTraDebugPrefs
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.config.ShoppingCartWebViewPrefs
import com.torlanix.base.config.locale.DebugLocaleConfig
import com.torlanix.base.hibernation.HibernationRemindHelper
import com.torlanix.base.repo.sharedprefs.ShoppingCartPrefs
import com.torlanix.base.router.args.MainActivityArgs
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.quasatra.QuasaTraAppProvider
import com.torlanix.quasatra.QuasaTraInitializer
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.productcard.ProductCardDebugSwitch
import com.torlanix.productcard.repo.ProductCardConfig
import com.torlanix.routeargs.argsgen.mainActivity
import com.torlanix.settings.QaEnvSettingDialogFragment
import com.torlanix.wallet.WalletDebugSwitch

internal class DebugDialogItemFactory(context: Context) {

    /**
     * Filled only during init and never emptied, so the order of addDebugItem calls is the list
     * order.
     */
    private val debugItems: MutableList<DebugItem> = mutableListOf()
    /**
     * Holds the same list object typed as a read-only List rather than a copy, so it contains
     * every entry added in init.
     */
    val debugItemsView: List<DebugItem> = debugItems

    private fun addDebugItem(debugItem: DebugItem) {
        debugItems.add(debugItem)
    }

    // Relaunches the app from the welcome page and kills the current process.
    private fun restartApp(context: Context) {
        // NEW_TASK allows starting from a non-activity context, and together with CLEAR_TASK it
        // clears the existing task so the welcome page becomes its root.
        ContextCompat.startActivity(
            context,
            Intent(context, WelcomePageActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
            },
            null
        )
        // Exiting the process after queuing the launch discards all in-memory state, so anything a
        // caller needs must already be persisted before it calls this method.
        Runtime.getRuntime().exit(0)
    }

    init {
        // One DebugLocaleConfig instance is shared by all four locale options below.
        val debugLocaleConfig = DebugLocaleConfig(context)
        // Added regardless of debug mode. The first option disables the override. The other three
        // enable it and set a language and country pair, for example language "xh" with country
        // "ZA".
        addDebugItem(
            OptionDebugItem(
                title = "我要成為火星人",
                options = listOf(
                    ExecutionDebugItem(
                        title = "火星人掰掰",
                        onExecution = { debugLocaleConfig.setEnabled(false) }
                    ),
                    ExecutionDebugItem(
                        title = "我要看 KEY 值",
                        onExecution = {
                            debugLocaleConfig.setEnabled(true)
                            debugLocaleConfig.setLanguage("kok")
                            debugLocaleConfig.setCountry("IN")
                        }
                    ),
                    ExecutionDebugItem(
                        title = "字串抽了沒",
                        onExecution = {
                            debugLocaleConfig.setEnabled(true)
                            debugLocaleConfig.setLanguage("xh")
                            debugLocaleConfig.setCountry("ZA")
                        }
                    ),
                    ExecutionDebugItem(
                        title = "哪裡有破版",
                        onExecution = {
                            debugLocaleConfig.setEnabled(true)
                            debugLocaleConfig.setLanguage("zu")
                            debugLocaleConfig.setCountry("ZA")
                        }
                    ),
                )
            )
        )

        // When this is false, everything below is skipped and the list holds only the locale
        // group.
        if (NyConfigV2.isDebugMode()) {
            addDebugItem(
                SwitchDebugItem(
                    title = context.getString(R.string.debug_cms_color_lock),
                    onCheckChange = { CmsColor.getInstance().setColorLock(it) }
                )
            )
            // ShoppingCartPrefs is fetched inside the callback, using the factory's context each
            // time the switch changes.
            addDebugItem(
                SwitchDebugItem(
                    "購物車 P0 開關",
                    onCheckChange = { ShoppingCartPrefs.getInstance(context).setP0Enabled(it) }
                )
            )
            // If the context is not a FragmentActivity, the tap does nothing, because
            // supportFragmentManager is needed to show the fragment. "qa_env" is the fragment tag.
            addDebugItem(
                ExecutionDebugItem(
                    title = "qa環境切換開關",
                    onExecution = {
                        if (context is FragmentActivity) {
                            QaEnvSettingDialogFragment().show(context.supportFragmentManager, "qa_env")
                        }
                    }
                )
            )
            // Only reports the delay read from HibernationRemindHelper in a long toast and changes
            // no setting.
            addDebugItem(
                ExecutionDebugItem(
                    title = "冬眠提醒測試開關",
                    onExecution = {
                        val delayDays = HibernationRemindHelper().getDelayDays(context)
                        Toast.makeText(context, "冬眠推播延遲設定為：$delayDays 天", Toast.LENGTH_LONG).show()
                    }
                )
            )
            // The two product card switches are collected here and added as one grouped option.
            val itemList = listOf(
                SwitchDebugItem(
                    title = "新版購物車加價購開關",
                    onCheckChange = {
                        ProductCardDebugSwitch(context).setEnabled(isOn = it)
                    }
                ),
                SwitchDebugItem(
                    title = "強制改變讓新版商品卡片價格在上，或者關起來強制在下，重開 App 失效",
                    onCheckChange = {
                        ProductCardConfig(context).setUseComposeProductCard(useComposeProductCard = it)
                    }
                )
            )
            addDebugItem(OptionDebugItem(title = "新版商品卡相關", options = itemList))
            // Shared by the switch, both inputs and the reset action. The inputs' starting text is
            // read from it once, at construction, so after a reset the fields still show the old
            // values until the factory is rebuilt.
            val webViewPrefs = ShoppingCartWebViewPrefs(context)
            addDebugItem(
                OptionDebugItem(
                    title = "WebView測試設定",
                    options = listOf(
                        SwitchDebugItem(
                            title = "購物車WebView開關",
                            onCheckChange = { webViewPrefs.setWebViewEnabled(it) }
                        ),
                        InputDebugItem("自訂WebView連結", webViewPrefs.getCustomUrl(), webViewPrefs::setCustomUrl),
                        InputDebugItem("自訂 Cookie Domain", webViewPrefs.getCookieDomain(), webViewPrefs::setCookieDomain),
                        ExecutionDebugItem(
                            title = "重設新車所有設定",
                            onExecution = { webViewPrefs.reset() }
                        ),
                    )
                )
            )
            // Toggling stores the wallet flag and shows a short toast. It then navigates to the
            // main activity with CLEAR_TOP, so activities above an existing main activity instance
            // in the task are removed.
            addDebugItem(
                SwitchDebugItem(
                    title = "錢包測試開關",
                    onCheckChange = { isChecked ->
                        WalletDebugSwitch(context).setEnabled(isChecked)
                        Toast.makeText(context, if (isChecked) "已開啟" else "已關閉", Toast.LENGTH_SHORT).show()
                        NyRouteDestinations.mainActivity(MainActivityArgs()).withInfo {
                            activity {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                        }.navigate(context)
                    }
                )
            )

            // The preference is written first because restartApp ends the process. Enabling
            // initializes QuasaTra with the app from QuasaTraAppProvider and the config from
            // NyConfigV2 before the restart; disabling clears the provider instead.
            addDebugItem(
                SwitchDebugItem(
                    title = "DC 測試開關",
                    onCheckChange = {
                        QuasaTraDebugPrefs(context).setEnabled(it)
                        Toast.makeText(context, if (it) "已開啟" else "已關閉", Toast.LENGTH_SHORT).show()

                        if (it) {
                            QuasaTraInitializer.initialize(
                                QuasaTraAppProvider.getApp(),
                                NyConfigV2.getQuasaTraConfig()
                            )
                        } else {
                            QuasaTraAppProvider.clear()
                        }
                        restartApp(context)
                    }
                )
            )
            // The host in the title is read once, when the factory is built. Each option stores
            // one of three host names through QuasaTraDebugPrefs and then restarts the app.
            addDebugItem(
                OptionDebugItem(
                    title = "DC Host切換(Now:${NyConfigV2.getQuasaTraHost()})",
                    options = listOf(
                        ExecutionDebugItem(
                            title = "AWS",
                            onExecution = {
                                QuasaTraDebugPrefs(context).setHost(
                                    "AWS"
                                )
                                restartApp(context)
                            }
                        ),
                        ExecutionDebugItem(
                            title = "GCP",
                            onExecution = {
                                QuasaTraDebugPrefs(context).setHost(
                                    "GCP"
                                )
                                restartApp(context)
                            }
                        ),
                        ExecutionDebugItem(
                            title = "KERNEL_DEFAULT",
                            onExecution = {
                                QuasaTraDebugPrefs(context).setHost(
                                    "KERNEL_DEFAULT"
                                )
                                restartApp(context)
                            }
                        )
                    )
                )
            )
            // Writes to the CmsConfig singleton rather than to a context-based preference object.
            addDebugItem(
                SwitchDebugItem(
                    title = "示範店pay+buy總開關",
                    onCheckChange = { CmsConfig.getInstance().setPayBuyEnabled(it) }
                )
            )
            // Like the other switches, this one receives the new checked state and stores it, with
            // no toast or restart.
            addDebugItem(
                SwitchDebugItem(
                    title = "新券中心",
                    onCheckChange = {
                        CouponCenterSwitch(context).setEnabled(it)
                    }
                )
            )
        }
    }
}

/*
 * Shows the settings screen as a list of setting items and acts as the View for a presenter that
 * decides what each action does. onCreate builds the config, data manager, repository and
 * presenter in that order, and every later presenter call depends on it having run. onResume asks
 * the presenter to reload, and the items come back through showSettingItems into the adapter.
 * Login flows are started through the router with request codes 9998 and 9999, and
 * onActivityResult passes their outcome back to the presenter. A hidden menu item opens a debug
 * dialog on tap or long press.
 */
package com.torlanix.settings

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torlanix.IdManager
import com.torlanix.R
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.router.args.LocationRefereeListFragmentArgs
import com.torlanix.base.router.args.toRouteMeta
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.DownloadController
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.nineyirouter.RouteInfo
import com.torlanix.nineyirouter.navigator.ActivityNavigator
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.LocationRefereeListFragmentEntryObj
import com.torlanix.settings.debug.DebugDialog
import com.torlanix.settings.models.ISettingItem
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.AppRater
import com.torlanix.web.NavigatorManagerUtils

class SettingsFragment : RetrofitActionBarFragment(), SettingsContract.View {
    /**
     * Stays null until onCreate assigns it, so each presenter!! call below throws if it runs
     * before onCreate.
     */
    private var presenter: SettingsPresenter? = null
    /**
     * Created once per fragment instance, so it outlives view recreation, and onCreateView
     * attaches it to each new RecyclerView.
     */
    private val adapter: SettingAdapter = SettingAdapter()
    /**
     * Built in onCreate and passed to the data manager, the repository and the presenter, so all
     * three read the same config.
     */
    internal var config: SettingsConfig? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // The request codes come from the companion helpers: 9999 from routeToRequestResult
            // and 9998 from routeToLoginForResult. resultCode and data are ignored. Code 9999 is
            // always reported, while code 9998 is reported only if LoginStatusHelper shows a
            // logged-in user, so a cancelled login is dropped silently.
            requestCode == 9999 -> presenter!!.onRequestResult()
            requestCode == 9998 && LoginStatusHelper.isLogin() -> presenter!!.onLoginResult(true)
        }
    }

    override fun clearCache() {
        // Clears the image loader's cache and then confirms it with a message.
        ImageLoader.getInstance(requireActivity()).clearCache()
        ContextUtils.showMessage(requireActivity(), getString(R.string.setting_clear_temp_msg))
    }

    override fun showNetworkDisabledDialog() {
        // The OK button has no listener, and the outside-touch rule is set on the dialog that
        // show() returns.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.setting_network_disable_msg))
            .setPositiveButton(getString(R.string.ok), null)
            .show()
            .setCanceledOnTouchOutside(false)
    }

    override fun refreshSettings() {
        presenter!!.loadSettings()
    }

    override fun openLegalPage() {
        ActivityNavUtils.navigateToLegalPage(requireActivity())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setActionBarTitle(R.string.actionbar_title_setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the hidden debug item never
        // appears.
        setHasOptionsMenu(true)
        config = SettingsConfig(
            requireContext(),
            NySetting(requireContext())
        )
        // config must exist first because the data manager, the repository and the presenter all
        // receive it; the presenter also receives this fragment as its view.
        val settingsDataManager = SettingsDataManager(config!!)
        val settingsRepository = SettingsRepository(
            config!!,
            settingsDataManager,
            CompositeDisposableHelper()
        )
        presenter = SettingsPresenter(
            this,
            settingsRepository,
            config!!,
            IdManager()
        )
        // Hands the saved state to the presenter only after it is fully built.
        presenter!!.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // If the inflated menu lacks the hidden item, the long-press hook is skipped.
        val actionHidden = menu.findItem(R.id.action_hidden) ?: return
        // A long press on the hidden menu icon opens the debug dialog.
        actionHidden.actionView?.findViewById<View>(R.id.main_icon)?.setOnLongClickListener {
            // Routing the long press through onOptionsItemSelected means a tap and a long press
            // both open the same DebugDialog; returning true consumes the long press.
            onOptionsItemSelected(actionHidden)
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        val view = inflater.inflate(R.layout.settings_fragment, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.settings_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // Each list click maps to exactly one presenter call. The login click also passes the
        // login state read from LoginStatusHelper at the moment of the click.
        adapter.setOnItemClickListener(object : SettingAdapter.OnAdapterItemClickListener {
            override fun onPushNotificationClick() {
                presenter!!.onPushNotificationClicked()
            }

            override fun onClearCacheClick() {
                presenter!!.onClearCacheClicked()
            }

            override fun onRateAppClick() {
                presenter!!.onRateAppClicked()
            }

            override fun onCheckUpdateClick() {
                presenter!!.onCheckUpdateClicked()
            }

            override fun onPrivacyPolicyClick() {
                presenter!!.onPrivacyPolicyClicked()
            }

            override fun onTermsOfServiceClick() {
                presenter!!.onTermsOfServiceClicked()
            }

            override fun onAboutClick() {
                presenter!!.onAboutClicked()
            }

            override fun onLocationRefereeClick() {
                presenter!!.onLocationRefereeClicked()
            }

            override fun onLanguageClick() {
                presenter!!.onLanguageClicked()
            }

            override fun onFingerprintClick() {
                presenter!!.onFingerprintClicked()
            }

            override fun onContactUsClick() {
                presenter!!.onContactUsClicked()
            }

            override fun onLoginClick() {
                presenter!!.onLoginClicked(LoginStatusHelper.isLogin())
            }

            override fun onSmsPromotionClick() {
                presenter!!.onSmsPromotionClicked()
            }

            override fun onFeedbackClick() {
                presenter!!.onFeedbackClicked()
            }

            override fun onVersionClick() {
                presenter!!.onVersionClicked()
            }

            override fun onDebugClick() {
                presenter!!.onDebugClicked()
            }

            override fun onLogoutClick() {
                presenter!!.onLogoutClicked()
            }

            override fun onDeleteAccountClick() {
                presenter!!.onDeleteAccountClicked()
            }
        })
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // The presenter is told about the detach but stays assigned.
        presenter!!.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the hidden item is handled here; any other item falls through to the superclass.
        if (item.itemId == R.id.action_hidden) {
            DebugDialog(requireActivity()).show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is refreshed after returning from login or any
        // other page opened from here.
        presenter!!.loadSettings()
    }

    override fun onStart() {
        super.onStart()
        // Reports a screen view on each start, using the screen-name string from the base module's
        // resources.
        sendScreenView(getString(com.torlanix.module.base.R.string.ga_screen_name_setting_page))
    }

    override fun openMemberPage() {
        ActivityNavUtils.navigateToMemberPage(requireContext())
    }

    override fun showToast(message: String?) {
        // A null message falls back to the generic system-busy string, so a toast is always shown.
        if (message != null) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
                .show()
        } else {
            Toast.makeText(requireContext(), requireContext().getText(R.string.alert_system_busy), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun showAppRater() {
        AppRater.show(requireActivity())
    }

    override fun routeToLogin() {
        // The withInfo block sets up the login route to start for result with code 9998, which
        // onActivityResult checks against the login state.
        NyRouteDestinations.toLogin()
            .withInfo { routeToLoginForResult(this) }
            .navigate(activity)
    }

    override fun routeToRequestResult() {
        // Uses the same login destination but with code 9999, which onActivityResult reports
        // through onRequestResult whatever the login outcome.
        NyRouteDestinations.toLogin()
            .withInfo { routeToSettingResult(this) }
            .navigate(activity)
    }

    override fun routeToLocationReferee(isShowEmployee: Boolean) {
        // Builds a generic route from the entry key and an argument bundle that carries
        // isShowEmployee.
        NyRouteDestinations.toRouteMeta(
            LocationRefereeListFragmentEntryObj.key,
            LocationRefereeListFragmentArgs(isShowEmployee).toBundle()
        ).navigate(requireContext())
    }

    override fun openLicenses() {
        ActivityNavUtils.toLicenses().navigate(activity)
    }

    override fun openWebPage(url: String) {
        NavigatorManagerUtils.navigateToUrl(requireActivity(), url)
    }

    override fun openDebugMenu() {
        DebugDialog(requireActivity()).show()
    }

    override fun openSettingPage() {
        ActivityNavUtils.navigateToSettingPage(requireActivity())
    }

    override fun openAppPage() {
        ActivityNavUtils.navigateToAppPage(requireActivity())
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refreshAdapter() {
        // Redraws the whole list, because setItems may replace every item.
        adapter.notifyDataSetChanged()
    }

    override fun showSettingItems(itemList: List<ISettingItem>) {
        // The items are stored in the adapter before the redraw, so the refresh sees the new list.
        adapter.setItems(itemList)
        refreshAdapter()
    }

    override fun showNoUpdateDialog() {
        DialogUtils.showMessageDialog(
            requireContext(),
            requireContext().getString(R.string.setting_no_update_dialog_message),
            null
        )
    }

    override fun showUpdateDialog() {
        // The positive button starts a download through a DownloadController bound to the current
        // activity.
        DialogUtils.showConfirmDialog(
            requireContext(),
            requireContext().getString(R.string.setting_update_dialog_message),
            true,
            requireContext().getString(R.string.setting_udpate_dialog_btn)
        ) { _: DialogInterface?, _: Int ->
            DownloadController(requireActivity()).startDownload()
        }
    }

    override fun showSmsPromoteDialog() {
        // The dialog cannot be cancelled, so OK is the only way out, and it always calls
        // onSmsPromoteConfirmed.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.setting_sms_promote_alert_title)
            .setMessage(R.string.setting_sms_promote_alert_msg)
            .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                presenter!!.onSmsPromoteConfirmed()
            }
            .setCancelable(false)
            .show()
    }

    companion object {
        /**
         * Each route helper runs with a RouteInfo receiver and narrows it to an activity
         * navigator, keeping the request codes next to each other.
         */
        private fun routeToLoginForResult(routeInfo: RouteInfo) {
            routeInfo.activity { navigateToLoginForResult(this) }
        }

        private fun navigateToLoginForResult(navigator: ActivityNavigator) {
            // Must stay equal to the 9998 branch in onActivityResult.
            navigator.forResult(9998)
        }

        private fun routeToSettingResult(routeInfo: RouteInfo) {
            routeInfo.activity { navigateToSettingResult(this) }
        }

        private fun navigateToSettingResult(navigator: ActivityNavigator) {
            // Must stay equal to the 9999 branch in onActivityResult.
            navigator.forResult(9999)
        }
    }
}

/*
 * The phone-entry step asks the server to send an SMS code and then moves to the code screen.
 * onCreateView fills in the last login's phone and wires the send button. sendCode picks a verify
 * type from the arguments and the login status, then sends the request while a progress mark
 * shows. With the success code, onCodeSent stores the registration settings in
 * RegisterMustFillInfoHolder and the phone in LoginMainManager. It then opens the code route with
 * the server's data. Any other result shows a message dialog.
 */
package com.torlanix.module.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import com.google.gson.JsonObject
import com.torlanix.base.api.LoginApiClient
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.data.enumator.LoginChecksumVerifyType
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.memberzone.v2.MustFillMember
import com.torlanix.memberzone.v2.RegistrationSettingEntity
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.helpers.RegisterMustFillInfoHolder
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.navigator.FragmentNavigator
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The login page's phone entry (route routingLoginMainFragment): the server sends an SMS code to the number and the
 * code screen opens. A member who is logged in already binds the number instead and then sets a password (only
 * binds it, when the page verifies the phone alone).
 */
class LoginMainFragment : AbstractLoginFragment() {
    /**
     * Shared with the activity and its other steps. The factory is used only if the activity has
     * no such view model yet.
     */
    private val viewModel: LoginMainActivityViewModel by activityViewModels {
        LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(requireContext().applicationContext)), PasswordSettingRepository())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.login_main_fragment, container, false)
        val countryCode = root.findViewById<EditText>(R.id.login_country_code)
        val phone = root.findViewById<EditText>(R.id.login_phone_number)
        viewModel.getLastPhone().let { (lastCountryCode, lastPhone) ->
            if (lastCountryCode.isNotEmpty()) countryCode.setText(lastCountryCode)
            phone.setText(lastPhone)
        }
        root.findViewById<Button>(R.id.login_send_code).setOnClickListener {
            // The input is only trimmed here; it is not checked before it is sent.
            sendCode(countryCode.text.toString().trim(), phone.text.toString().trim())
        }
        setActionBarTitle(getString(if (isVerifyOnly()) R.string.verify_phone_title else R.string.login_title))
        return root
    }

    /** Opened to verify the member's phone alone ([ARG_VERIFY_ONLY]): the number is bound, no password follows. */
    private fun isVerifyOnly() = arguments?.getBoolean(ARG_VERIFY_ONLY) == true

    private fun sendCode(countryCode: String, phone: String) {
        // Verify-only takes precedence over the login status: a logged-in member opened with
        // ARG_VERIFY_ONLY gets BindPhone, not BindPhoneAndSetPassword.
        val verifyType = when {
            isVerifyOnly() -> LoginChecksumVerifyType.BindPhone
            LoginStatusHelper.isLogin() -> LoginChecksumVerifyType.BindPhoneAndSetPassword
            else -> LoginChecksumVerifyType.CellPhoneVerify
        }
        val body = JsonObject().apply {
            addProperty("CountryCode", countryCode)
            addProperty("Phone", phone)
            // The enum's name is sent as a string, and the same name is later passed to the code
            // route.
            addProperty("VerifyType", verifyType.name)
        }
        getProgressHelper().show()
        // The subscription is kept in the fragment's disposable helper. Results are observed on
        // the main thread, and doFinally hides the progress mark after success, failure or
        // disposal.
        mCompositeDisposableHelper.add(
            LoginApiClient.sms().sendCode(NyConfigV2.getShopId(), body).observeOn(AndroidSchedulers.mainThread())
                .doFinally { getProgressHelper().hide() }
                .subscribe({ result ->
                    if (result.get("ReturnCode").asString == "API0001") {
                        // Only the API0001 return code counts as sent; its Data object holds
                        // everything the next step needs.
                        onCodeSent(countryCode, phone, verifyType, result.getAsJsonObject("Data"))
                    } else {
                        // Any other return code shows the server's own message.
                        DialogUtils.showMessageDialog(context, result.get("Message").asString)
                    }
                }) { DialogUtils.showMessageDialog(context, it.message) },
        )
    }

    /** The member-to-be's registration settings are kept for the code screen, which opens in this page. */
    private fun onCodeSent(countryCode: String, phone: String, verifyType: LoginChecksumVerifyType, data: JsonObject) {
        // The registration setting's two flags and the list of must-fill fields are read from the
        // response's Data object.
        val setting = data.getAsJsonObject("RegistrationSetting")
        RegisterMustFillInfoHolder.setMember(
            MustFillMember(
                RegistrationSettingEntity(setting.get("IsEnableOptInSplit").asBoolean, setting.get("IsDefaultOptIn").asBoolean),
                data.getAsJsonArray("MustFillFields").map { it.asString },
            ),
        )
        // The activity's view model later reads this country code and phone number from
        // LoginMainManager to save them as the last login's phone.
        getLoginMainManager().setCountryCode(countryCode)
        getLoginMainManager().setPhoneNumber(phone)
        // The alias code, country profile id and token come from the server; the phone and verify
        // type are the ones that were sent. The three false flags and the container are passed as
        // constants.
        NyRouteDestinations.loginChecksumFragmentRoute(
            countryCode, data.get("AliasCode").asString, data.get("CountryProfileId").asInt, phone, verifyType.name,
            false, false, data.get("Token").asString, false, FragmentNavigator.DEFAULT_CONTAINER,
        ).withDefaultContainer().navigate(activity)
    }

    companion object {
        /**
         * Read with getBoolean, so a missing key means a normal login.
         */
        const val ARG_VERIFY_ONLY = "com.torlanix.module.login.verifyOnly"
    }
}

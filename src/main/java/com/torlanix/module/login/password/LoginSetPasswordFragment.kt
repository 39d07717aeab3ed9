/*
 * Sets the member's password after a phone was bound. The confirm button sends the typed password,
 * with the country code and phone number from the route arguments, through the
 * LoginMainActivityViewModel the activity holds. API0001 shows a toast and calls onLoginFinished;
 * any other return code, or a failed request, shows the server's or the error's message in a
 * dialog.
 */
package com.torlanix.module.login.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.views.dialog.DialogUtils
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel
import com.torlanix.module.login.R
import com.torlanix.module.login.fragments.AbstractLoginFragment
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.nineyirouter.routeargs.argsgen.LoginSetPasswordFragmentArgs
import io.reactivex.android.schedulers.AndroidSchedulers

/** The password step after a phone was bound to the member (route routingLoginSetPasswordFragment); the login page closes once it is set. */
class LoginSetPasswordFragment : AbstractLoginFragment() {
    /**
     * The arguments are read lazily, so they are first parsed when save needs the country code and
     * phone number.
     */
    private val args by RouteArgsLazy(LoginSetPasswordFragmentArgs::class) { arguments }
    /**
     * activityViewModels shares the activity's view model with the login page's other steps, and
     * the factory runs only if the activity has none yet.
     */
    private val viewModel: LoginMainActivityViewModel by activityViewModels {
        LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(requireContext().applicationContext)), PasswordSettingRepository())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.login_set_password_fragment, container, false)
        val password = root.findViewById<EditText>(R.id.login_password)
        // The password field is read when the button is tapped, not when the view is built.
        root.findViewById<Button>(R.id.login_password_confirm).setOnClickListener { save(password.text.toString()) }
        setActionBarTitle(getString(R.string.login_set_password_title))
        return root
    }

    private fun save(password: String) {
        // The request joins the step's disposables, so it is cleared when the fragment is
        // destroyed and its result never reaches a view that is gone.
        mCompositeDisposableHelper.add(
            viewModel.setPassword(args.countryCode, args.phoneNumber, password).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.get("ReturnCode").asString == "API0001") {
                        ContextUtils.showToast(requireContext(), getString(R.string.login_set_password_done))
                        viewModel.onLoginFinished()
                    } else {
                        DialogUtils.showMessageDialog(context, result.get("Message").asString)
                    }
                }) { DialogUtils.showMessageDialog(context, it.message) },
        )
    }
}

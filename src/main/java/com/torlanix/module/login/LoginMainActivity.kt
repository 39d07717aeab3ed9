package com.torlanix.module.login

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.manager.LoginMainManager
import com.torlanix.module.login.sharepreference.LoginPhoneShareprefs
import com.torlanix.module.login.viewmodels.LoginViewModelFactory
import com.torlanix.nineyirouter.NyRouter
import com.torlanix.nineyirouter.RouteMeta

/**
 * The login page (route routingLoginMainActivity): its steps (phone entry, SMS code, password) replace one another
 * in its content view. When the login is over it reports RESULT_OK, opens the route it was given to open after the
 * login (afterfDestination) and closes.
 */
open class LoginMainActivity : AppCompatActivity() {
    /** The arguments of the first step, the phone entry. */
    protected open fun phoneEntryArgs(): Bundle = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.login_title)
        // The busy mark stays above the steps' views, which are added after it.
        addContentView(
            ProgressBar(this).apply { id = R.id.login_progress; visibility = View.GONE; translationZ = 100f },
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER),
        )
        val viewModel = ViewModelProvider(
            this, LoginViewModelFactory(LoginMainActivityRepo(LoginPhoneShareprefs(applicationContext)), PasswordSettingRepository()),
        )[LoginMainActivityViewModel::class.java]
        viewModel.getLoginFinished().observe(this) { finished -> if (finished) onLoginFinished() }
        if (savedInstanceState == null) {
            LoginMainManager.getInstance().start()
            NyRouter.build(com.torlanix.nineyirouter.R.string.routingLoginMainFragment).withInfo { withArgs { phoneEntryArgs() } }
                .withDefaultContainer().navigate(this)
        }
    }

    private fun onLoginFinished() {
        setResult(RESULT_OK)
        @Suppress("DEPRECATION")
        intent.extras?.getParcelable<RouteMeta>("afterfDestination")?.navigate(this)
        finish()
    }
}

package com.torlanix.module.login.modes.view

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torlanix.base.utils.ui.CmsColor

/** How the code screen's button looks for a kind of login. */
abstract class LoginChecksumMode(protected val activity: FragmentActivity) {
    abstract fun apply(button: TextView)
}

/** A phone login: the shop's main button. */
class LoginChecksumVerifyMode(activity: FragmentActivity) : LoginChecksumMode(activity) {
    override fun apply(button: TextView) = CmsColor.getInstance().setButtonStyle(button)
}

/** A Facebook login goes on in Facebook's blue. */
class LoginFBChecksumVerifyMode(activity: FragmentActivity) : LoginChecksumMode(activity) {
    override fun apply(button: TextView) {
        button.setBackgroundColor(Color.parseColor("#1877F2"))
        button.setTextColor(Color.WHITE)
    }
}

/** A login through the shop's own account system: dark, apart from the shop's main button. */
class LoginThirdPartyChecksumVerifyMode(activity: FragmentActivity) : LoginChecksumMode(activity) {
    override fun apply(button: TextView) {
        button.setBackgroundColor(Color.DKGRAY)
        button.setTextColor(Color.WHITE)
    }
}

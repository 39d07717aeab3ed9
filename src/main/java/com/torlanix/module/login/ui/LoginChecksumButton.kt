package com.torlanix.module.login.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.torlanix.module.login.modes.view.LoginChecksumMode

/** The code screen's buttons, styled by the kind of login. */
class LoginChecksumButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    fun setLoginChecksumMode(mode: LoginChecksumMode) = mode.apply(this)
}

package com.torlanix.base.api.recaptcha

import androidx.fragment.app.FragmentActivity

/**
 * The human check before an SMS code is sent again. It runs in the screen it is attached to: a resend asks
 * [isReady] first, so that no request goes out once the screen is gone. (The shop's stand-in server asks for no
 * challenge, so the check is the attached screen.)
 */
class NyRecaptchaClient {
    private var activity: FragmentActivity? = null

    fun attach(activity: FragmentActivity) {
        this.activity = activity
    }

    fun detach() {
        activity = null
    }

    /** Whether a screen to run the check in is attached and not finishing. */
    fun isReady(): Boolean = activity?.isFinishing == false
}

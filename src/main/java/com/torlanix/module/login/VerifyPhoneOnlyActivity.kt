package com.torlanix.module.login

import android.os.Bundle
import com.torlanix.sidebar.helper.MemberHelper

/**
 * The phone verification alone (route com.torlanix.base.router.args.VerifyPhoneOnlyActivityEntry with
 * VerifyPhoneOnlyActivityArgs; the side bar's member barcode opens it for a member without a verified phone where the
 * shop asks for one): the login page's phone entry and SMS code bind a phone to the logged-in member, and the page
 * closes once the code screen has gone back with the phone verified.
 */
class VerifyPhoneOnlyActivity : LoginMainActivity() {
    override fun phoneEntryArgs() = Bundle().apply { putBoolean(LoginMainFragment.ARG_VERIFY_ONLY, true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener {
            if (MemberHelper(this).isPhoneVerified()) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}

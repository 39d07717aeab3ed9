package com.torlanix.module.login.dagger

import com.torlanix.base.config.NyConfigV2
import com.torlanix.module.login.checksum.LoginChecksumFragment

/** The login screens' injector, written in the shape of Dagger's generated component (as the app's others are). */
class LoginComponent {
    /** Gives the code screen the shop id and the app version it sends with a verify. */
    fun inject(fragment: LoginChecksumFragment) {
        fragment.shopId = NyConfigV2.getShopId()
        fragment.versionName = NyConfigV2.getAppVersion()
    }
}

object ComponentProvider {
    private val component = LoginComponent()

    fun getComponent(): LoginComponent = component
}

package com.torlanix.thirdpartysdk

import android.app.Activity
import com.useinsider.insider.Insider

/** The Insider marketing SDK, told when the app's screens stop (its in-app messages follow the screens). */
object InsiderService {
    fun onActivityStop(activity: Activity) = Insider.Instance.stop(activity)
}

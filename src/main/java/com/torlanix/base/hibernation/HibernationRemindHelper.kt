package com.torlanix.base.hibernation

import android.content.Context
import com.torlanix.base.config.NyConfigV2

/** The reminder to come back that a dormant visitor gets. */
class HibernationRemindHelper {
    /** Days without opening the app before the reminder (the shop's setting, 30 by default). */
    fun getDelayDays(context: Context): Int = NyConfigV2.getHibernationRemindDays()
}

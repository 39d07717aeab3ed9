package com.torlanix.sidebar.helper

import android.content.Context
import com.torlanix.settings.NySetting

/** The logged-in member's details kept on this device. */
class MemberHelper(private val context: Context?) {
    /** The member code (empty for a visitor). */
    fun getMemberCode(): String = NySetting(context).getMemberCode()
}

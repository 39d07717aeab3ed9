/*
 * A single-method interface, so any lambda can serve as a navigator.
 */
package com.torlanix.base.modulecontract.navigator

import android.content.Context

/** Opens one screen. */
fun interface INavigator {
    fun navigate(context: Context?)
}

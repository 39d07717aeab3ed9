package com.torlanix.module.coupon.uiv2.main.list

import android.content.Context

/** The coupons whose task (collect, then use) the member has open, kept on this device by coupon id. */
class CouponTaskSharedPref(context: Context) {
    private val prefs = context.getSharedPreferences("com.torlanix.coupon.tasks", Context.MODE_PRIVATE)

    private fun tasks(): Set<String> = prefs.getStringSet(KEY, emptySet()).orEmpty()

    fun removeTask(couponId: Long) = prefs.edit().putStringSet(KEY, tasks() - couponId.toString()).apply()

    fun getTaskCount(): Long = tasks().size.toLong()

    fun clearTasks() = prefs.edit().remove(KEY).apply()

    private companion object {
        const val KEY = "tasks"
    }
}

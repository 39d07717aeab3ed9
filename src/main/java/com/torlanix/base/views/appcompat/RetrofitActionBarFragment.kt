package com.torlanix.base.views.appcompat

import androidx.annotation.StringRes
import com.torlanix.analytics.AnalyticsManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen's fragment: sets the action bar's title, sends screen views and ends its API calls when destroyed. */
open class RetrofitActionBarFragment : ActionBarFragment() {
    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun setActionBarTitle(@StringRes title: Int) = setActionBarTitle(getString(title))

    fun sendScreenView(screenName: String) = AnalyticsManager.getInstance().sendScreenView(screenName, javaClass.simpleName, null)

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}

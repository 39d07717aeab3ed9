package com.torlanix.base.views.appcompat

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torlanix.analytics.AnalyticsManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen's fragment: sets the action bar's title, sends screen views and ends its API calls when destroyed. */
open class RetrofitActionBarFragment : Fragment() {
    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun setActionBarTitle(@StringRes title: Int) = setActionBarTitle(getString(title))

    open fun setActionBarTitle(title: String?) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    fun sendScreenView(screenName: String) = AnalyticsManager.getInstance().sendScreenView(screenName, javaClass.simpleName, null)

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }
}

package com.torlanix.base.views.appcompat

import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.base.utils.ui.Elevation
import io.reactivex.disposables.Disposable

/**
 * A screen's fragment: sets the action bar's title, sends screen views and ends its API calls when destroyed. The
 * action bar takes [getActionBarElevation] and, when set, a custom view ([setActionBarView]).
 */
open class RetrofitActionBarFragment : ActionBarFragment() {
    /** The screen's API calls, ended when it is destroyed. */
    protected val mCompositeDisposableHelper = CompositeDisposableHelper()

    fun addDisposable(disposable: Disposable) {
        mCompositeDisposableHelper.add(disposable)
    }

    fun setActionBarTitle(@StringRes title: Int) = setActionBarTitle(getString(title))

    fun sendScreenView(screenName: String) = AnalyticsManager.getInstance().sendScreenView(screenName, javaClass.simpleName, null)

    private val actionBar: ActionBar? get() = (activity as? AppCompatActivity)?.supportActionBar

    fun setActionBarView(view: View) {
        actionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            customView = view
        }
    }

    override fun getActionBarElevation(): Elevation = Elevation.LevelOne

    override fun onResume() {
        super.onResume()
        val elevation = getActionBarElevation()
        if (elevation != Elevation.DontChange) {
            actionBar?.elevation = elevation.dp * resources.displayMetrics.density
        }
    }

    override fun onDestroy() {
        mCompositeDisposableHelper.clear()
        super.onDestroy()
    }
}

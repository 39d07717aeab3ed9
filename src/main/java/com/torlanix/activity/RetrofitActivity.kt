/*
 * Gives server-calling pages shared plumbing: subscriptions passed to addDisposable are cleared in
 * onDestroy, one progress dialog is shown and dismissed through showLoading and hideLoading, and
 * findToolbar sets getToolbarElevation converted from dp to pixels.
 */
package com.torlanix.activity

import android.app.ProgressDialog
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.torlanix.base.utils.ui.Elevation
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Base of the app's pages that call the server: their calls end with the page; a toolbar and a loading state. */
open class RetrofitActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()
    private var loading: ProgressDialog? = null

    val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }

    /** The page's toolbar, raised by [getToolbarElevation]. */
    fun findToolbar(@IdRes id: Int): Toolbar =
        findViewById<Toolbar>(id).apply { elevation = getToolbarElevation().dp * resources.displayMetrics.density }

    open fun getToolbarElevation(): Elevation = Elevation.LevelOne

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    @Suppress("DEPRECATION")
    fun showLoading() {
        // While the dialog is showing this does nothing, so repeated calls keep a single dialog;
        // the dialog is indeterminate and cannot be cancelled by the user.
        if (loading?.isShowing != true) loading = ProgressDialog.show(this, null, null, true, false)
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }

    override fun onDestroy() {
        // Pending subscriptions end before the page goes, and hideLoading dismisses a still-open
        // dialog.
        disposables.clear()
        hideLoading()
        super.onDestroy()
    }
}

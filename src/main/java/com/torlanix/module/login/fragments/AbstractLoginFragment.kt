package com.torlanix.module.login.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torlanix.base.retrofit.CompositeDisposableHelper
import com.torlanix.module.login.R
import com.torlanix.module.login.manager.LoginMainManager

/** A step of the login flow, shown in the login page ([com.torlanix.module.login.LoginMainActivity]). */
abstract class AbstractLoginFragment : Fragment() {
    private var fragmentActivity: FragmentActivity? = null

    /** The step's requests, ended when the step goes. */
    @JvmField
    protected val mCompositeDisposableHelper = CompositeDisposableHelper()

    /** The login page's busy mark over every step (null outside the login page). */
    class ProgressHelper(val progressView: View?) {
        fun show() {
            progressView?.visibility = View.VISIBLE
        }

        fun hide() {
            progressView?.visibility = View.GONE
        }
    }

    fun getFragmentActivity(): FragmentActivity = fragmentActivity ?: requireActivity()

    fun setFragmentActivity(activity: FragmentActivity) {
        fragmentActivity = activity
    }

    /** Times the login flow (its analytics). */
    fun getLoginTimer(): LoginMainManager = LoginMainManager.getInstance()

    fun getLoginMainManager(): LoginMainManager = LoginMainManager.getInstance()

    fun getProgressHelper(): ProgressHelper = ProgressHelper(activity?.findViewById(R.id.login_progress))

    fun setActionBarTitle(title: String) {
        activity?.title = title
    }

    override fun onDestroy() {
        super.onDestroy()
        mCompositeDisposableHelper.clear()
    }
}

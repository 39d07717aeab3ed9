package com.torlanix.base.views.appcompat

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.ListFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A list screen that names itself in the host's action bar and ends its API calls when its view goes. */
open class RetrofitActionBarListFragment : ListFragment() {
    private val disposables = CompositeDisposable()

    fun setActionBarTitle(title: String) {
        val host = activity as? AppCompatActivity ?: return
        host.supportActionBar?.title = title
        host.title = title
    }

    /** Keeps [disposable] until the view is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}

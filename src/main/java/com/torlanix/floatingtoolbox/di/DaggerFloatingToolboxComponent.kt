package com.torlanix.floatingtoolbox.di

import com.torlanix.floatingtoolbox.FloatingToolboxContract
import com.torlanix.floatingtoolbox.presenter.FloatingToolboxPresenter
import com.torlanix.floatingtoolbox.view.FloatingToolbox

/**
 * The floating toolbox's component: a builder that takes the view, and
 * [inject], which gives the toolbox a presenter for that view.
 */
class DaggerFloatingToolboxComponent private constructor(private val view: FloatingToolboxContract.View) {

    fun inject(toolbox: FloatingToolbox) {
        toolbox.presenter = FloatingToolboxPresenter(view)
    }

    class Builder {
        private var view: FloatingToolboxContract.View? = null

        fun view(view: FloatingToolboxContract.View) = apply { this.view = view }

        fun build() = DaggerFloatingToolboxComponent(checkNotNull(view) { "view must be set" })
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

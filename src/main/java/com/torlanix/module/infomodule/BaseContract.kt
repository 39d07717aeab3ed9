package com.torlanix.module.infomodule

/** A screen's view as its presenter drives it. */
interface BaseView<P>

/** A screen's presenter: [attachView] sets the view up, [detachView] lets it go. */
interface BasePresenter<V> {
    fun attachView(view: V)

    fun detachView()
}

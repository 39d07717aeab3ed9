package com.quasatra.app.androiduicore.presentation

import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.quasatra.app.morpheus.QuasaTraApp
import kotlinx.parcelize.Parcelize

/** What a screen's DCAppViewModel is made from, as route args carry it. */
@Parcelize
data class DCViewModelArgs(val routeUrl: String, val containerId: String) : Parcelable

/**
 * The activity's DCAppViewModel for [containerId], created on first use for [routeUrl]; each
 * container of an activity has its own.
 */
fun ComponentActivity.dcViewModels(app: QuasaTraApp, routeUrl: String, containerId: String): DCAppViewModel =
    ViewModelProvider(this, viewModelFactory { initializer { DCAppViewModel(app, routeUrl, containerId) } })[containerId, DCAppViewModel::class.java]

/** The delegate form of [dcViewModels], for `val vm by dcViewModels(app, args)`. */
fun ComponentActivity.dcViewModels(app: QuasaTraApp, args: DCViewModelArgs): Lazy<DCAppViewModel> =
    lazy { dcViewModels(app, args.routeUrl, args.containerId) }

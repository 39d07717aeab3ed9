/*
 * Shows the QuasaTra screen in Compose and opens it from elsewhere. QuasaTraMainPage builds a
 * ScaffoldUIProvider with native content, top bar and bottom bar, then passes it to QuasaTra along
 * with the view model and an icon typeface. Navigation requests coming back from QuasaTra go to a
 * classifier-resolved navigator when one matches, otherwise to a plain URL open. openQuasaTraRoute
 * launches the screen as an activity through the generated route.
 */
package com.torlanix.quasatra.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.quasatra.app.androiduicore.QuasaTra
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.ui.scaffold.BodyConstraint
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider
import com.torlanix.base.compose.iconFontFamily
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.iconfont.IconFontConfig
import com.torlanix.module.base.R
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations
import com.torlanix.routeargs.argsgen.NyBaseRoutes
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.wallet.WalletLauncher

@Composable
fun QuasaTraMainPage(
    walletLauncher: WalletLauncher,
    dcAppViewModel: DCAppViewModel,
) {
    // One dimension drives two paddings: the body's bottom padding, and the BottomBar's bottom
    // padding plus 8dp, so a 56dp value would give 56dp and 64dp.
    val bottomBarHeight = dimensionResource(R.dimen.bottom_navigation_view_height)
    val context = LocalContext.current
    // Names are read from the context on each recomposition and merged with iconFontFamily() into
    // the typeface handed to QuasaTra below.
    val iconFontNames = IconFontConfig.getIconFontNames(context)
    val uiProvider = ScaffoldUIProvider(
        nativeAppContent = {
            NativeAppContent(walletLauncher)
        },
        onAppBar = {
            TopBar(walletLauncher)
        },
        onBottomNavigationBar = {
            BottomBar(Modifier.padding(bottom = bottomBarHeight.plus(8.dp)))
        },
        constraint = BodyConstraint(
            bottomPadding = bottomBarHeight,
        ),
    )

    QuasaTra(
        vm = dcAppViewModel,
        scaffoldUIProvider = uiProvider,
        iconTypeface = IconFontFamily.create(iconFontFamily(), iconFontNames),
        openNavigationInfo = { info ->
            val uri = info?.uri
            val navigator = NaviClassifierProvider.getClassifier()?.parse(info?.uri)
            // Falls back to plain URI navigation when no navigator matches
            if (navigator != null) {
                navigator.navigate(context)
            } else {
                // Also reached when info is null, in which case openUrl receives a null uri.
                ActivityNavUtils.openUrl(context, uri)
            }
        },
    )
}

fun openQuasaTraRoute(context: Context) {
    // The generated route is given activity intent flags before navigating from the caller's
    // context.
    NyBaseRoutes.quasaTraMainPage(NyRouteDestinations)
        .withInfo {
            activity {
                // REORDER_TO_FRONT brings an existing instance of the activity to the front of its
                // task instead of creating another, and EXCLUDE_FROM_RECENTS keeps the task out of
                // the recents list.
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
        }.navigate(context)
}

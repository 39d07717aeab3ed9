/*
 * Renders one DC screen by nesting providers. DCInitializer gets the Android context, then
 * DCContextDefaultProvider wraps everything, then a CompositionLocalProvider publishes the view
 * model, its app globals, the navigation callback and the icon font. DCScaffold draws the page
 * inside all of them. Because these locals are provided innermost, they override any value the
 * outer providers give for the same locals.
 */
package com.quasatra.app.androiduicore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.quasatra.app.androiduicore.presentation.DCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.DCContextDefaultProvider
import com.quasatra.app.androiduicore.presentation.context.DCInitializer
import com.quasatra.app.androiduicore.presentation.context.IconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalAppGlobal
import com.quasatra.app.androiduicore.presentation.context.LocalDCAppViewModel
import com.quasatra.app.androiduicore.presentation.context.LocalIconFontFamily
import com.quasatra.app.androiduicore.presentation.context.LocalNavigationContext
import com.quasatra.app.androiduicore.presentation.context.NavigationContext
import com.quasatra.app.androiduicore.presentation.navigation.NavigationInfo
import com.quasatra.app.androiduicore.ui.scaffold.DCScaffold
import com.quasatra.app.androiduicore.ui.scaffold.ScaffoldUIProvider

/**
 * A DC screen: the page of [vm]'s route rendered from the engine's machines inside the app's
 * scaffold slots ([scaffoldUIProvider]), icons drawn with [iconTypeface], and links that leave the
 * page handed to [openNavigationInfo]. Images load through the Coil loader DCInitializer installs.
 */
@Composable
fun QuasaTra(
    vm: DCAppViewModel,
    scaffoldUIProvider: ScaffoldUIProvider,
    iconTypeface: IconFontFamily,
    openNavigationInfo: (NavigationInfo?) -> Unit,
) {
    // This holds the newest openNavigationInfo, so the context remembered below always calls the
    // current lambda after a recomposition passes a new one.
    val onNavigate by rememberUpdatedState(openNavigationInfo)
    // There are no remember keys, so the NavigationContext instance stays the same across
    // recompositions and LocalNavigationContext readers are not invalidated; it reads onNavigate
    // only when navigate is called.
    val navigationContext = remember { NavigationContext { onNavigate(it) } }
    DCInitializer(LocalContext.current) {
        DCContextDefaultProvider {
            CompositionLocalProvider(
                LocalDCAppViewModel provides vm,
                LocalAppGlobal provides vm.quasaTraApp.appGlobal,
                LocalNavigationContext provides navigationContext,
                LocalIconFontFamily provides iconTypeface,
            ) {
                // DCScaffold reads the locals provided above, so it must stay inside this block.
                DCScaffold(vm, scaffoldUIProvider)
            }
        }
    }
}

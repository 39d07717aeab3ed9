/*
 * Suspend block for a launched effect that sends the activity's bottom navigation to the home tab;
 * the coroutine scope it receives is unused.
 */
package com.torlanix

import com.torlanix.data.model.customui.NavigationAction
import kotlinx.coroutines.CoroutineScope

class MainActivityOnCreateNavigateHome(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        NyBottomNavigationViewUtils.navigateTo(activity, NavigationAction.NavToHome.value)
    }
}

/*
 * Wraps a QuasaTraApp instance for the UI layer: it turns the app's routing map into navigation
 * state for a fixed route URL and keeps the current screen's route and page meta in LiveData. The
 * init block hooks a page-meta observer onto the app and then starts it. When updateCurrentRoute
 * picks a screen, the observer later refreshes that screen's meta. The debug flag and
 * re-initialization are also passed through to the app.
 */
package com.quasatra.app.androiduicore.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import com.quasatra.app.androiduicore.presentation.navigation.NavRoute
import com.quasatra.app.androiduicore.presentation.navigation.NavigationState
import com.quasatra.app.androiduicore.presentation.navigation.ScreenData
import com.quasatra.app.androiduicore.presentation.navigation.ScreenInfo
import com.quasatra.app.morpheus.QuasaTraApp

import kotlinx.coroutines.flow.map

class DCAppViewModel(
    val quasaTraApp: QuasaTraApp,
    routeUrl: String,
    /** The screen's body view id on the engine's scaffold. */
    val containerId: String
) : ViewModel() {

    // 将路由表映射为导航状态
    internal val dcRoutes: LiveData<NavigationState> = quasaTraApp.routingMap.map { routingMap ->
        NavigationState(routingMap, routeUrl)
    }.asLiveData()

    private val _currentScreenData = MutableLiveData<ScreenData>()
    val currentScreenData: LiveData<ScreenData> = _currentScreenData

    /**
     * The observer is registered before initialize() so that any page-meta update emitted during
     * initialization finds it in place.
     */
    init {
        setupCurrentMetaObserver()
        quasaTraApp.initialize()
    }

    private fun setupCurrentMetaObserver() {
        // 监听PageMeta变化，同步更新current数据（SDK内部观察）
        quasaTraApp.addPageMetaObserver { map ->
            _currentScreenData.value?.let { currentData ->
                // 仅当PageMeta有更新时，同步到current
                map[currentData.navRoute.path]?.let { currentMeta ->
                    _currentScreenData.postValue(currentData.copy(pageMeta = currentMeta))
                }
            }
        }
    }

    /**
     * 提供给UI的便捷属性
     */
    val currentScreenInfo: ScreenInfo?
        get() = _currentScreenData.value?.let { data ->
            // 转换为ScreenInfo
            ScreenData(navRoute = data.navRoute, pageMeta = data.pageMeta)
        }


    /**
     * The screen's page meta is looked up by path, and postValue lets this run from any thread.
     */
    internal fun updateCurrentRoute(navRoute: NavRoute) {
        val pageMeta = quasaTraApp.getPageMeta(navRoute.path)
        _currentScreenData.postValue(ScreenData(navRoute, pageMeta))
    }

    private val _isDebug = MutableLiveData<Boolean>()
    internal val isDebug: LiveData<Boolean> get() = _isDebug
    /**
     * Uses setValue, so it must run on the main thread. Requests are forced to false unless the
     * app reports itself debuggable.
     */
    fun setDebug(debug: Boolean) {
        if (quasaTraApp.isDebuggable()) {
            _isDebug.value = debug
        } else {
            _isDebug.value = false
        }
    }

    /**
     * Only re-runs initialization. The page-meta observer is not registered again.
     */
    internal fun reInit() {
        quasaTraApp.initialize()
    }

}

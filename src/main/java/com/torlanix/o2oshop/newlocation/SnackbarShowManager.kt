package com.torlanix.o2oshop.newlocation

/** Which screens (by name) have shown their GPS and location-permission snackbars in this run of the app. */
class SnackbarShowManager private constructor() {
    private val gpsShown = mutableSetOf<String>()
    private val permissionShown = mutableSetOf<String>()

    fun isGpsSnackbarShown(screen: String) = screen in gpsShown

    fun setGpsSnackbarShown(screen: String) {
        gpsShown += screen
    }

    fun isPermissionSnackbarShown(screen: String) = screen in permissionShown

    fun setPermissionSnackbarShown(screen: String) {
        permissionShown += screen
    }

    companion object {
        private val instance = SnackbarShowManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

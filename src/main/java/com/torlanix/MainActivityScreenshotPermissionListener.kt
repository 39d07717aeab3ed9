/*
 * Handles the outcome of the screenshot-permission request. Grant, cancel and rationale are
 * ignored, a denial may trigger another request, and completion calls back into the activity.
 */
package com.torlanix

import com.torlanix.base.helper.PermissionHelperV2
import com.tbruyelle.rxpermissions2.Permission

class MainActivityScreenshotPermissionListener(private val activity: MainActivity) :
    PermissionHelperV2.PermissionResultCompleteListener {

    override fun onPermissionResult(result: Permission) {}

    override fun onPermissionRationale(requestAgainInvokable: () -> Unit) {}

    override fun onPermissionGranted() {
    }

    override fun onPermissionCancelled() {
    }

    override fun onPermissionDenied(requestAgainInvokable: () -> Unit) {
        // The request is repeated only while the activity reports the screenshot permission as not
        // yet requested; otherwise the denial is left as it is.
        if (!activity.isScreenshotPermissionRequested()) {
            requestAgainInvokable.invoke()
        }
    }

    override fun onComplete() {
        activity.onScreenshotPermissionComplete()
    }
}

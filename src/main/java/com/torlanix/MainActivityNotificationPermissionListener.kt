/*
 * Listens for the outcome of the notification-permission request. It ignores every intermediate
 * result and acts only on completion, whatever was granted or denied.
 */
package com.torlanix

import com.torlanix.base.helper.PermissionHelperV2
import com.tbruyelle.rxpermissions2.Permission

class MainActivityNotificationPermissionListener(private val activity: MainActivity) :
    PermissionHelperV2.PermissionResultCompleteListener {

    override fun onPermissionResult(result: Permission) {}

    override fun onPermissionRationale(requestAgainInvokable: () -> Unit) {}

    override fun onPermissionGranted() {}

    override fun onPermissionCancelled() {}

    override fun onPermissionDenied(requestAgainInvokable: () -> Unit) {}

    override fun onComplete() {
        // The activity's completion hook runs before the action controller is asked to run its
        // next action.
        activity.onNotificationPermissionComplete()
        activity.actionController.runNextAction()
    }
}

// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served by JitPack only, not by Maven Central):
// the members the app calls, over the activity's own permission request.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/** One permission's answer. */
class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: FragmentActivity) {
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for [permissions] and emits one [Permission] each when the user has answered. */
    fun requestEach(vararg permissions: String): Observable<Permission> = Observable.create { emitter ->
        val key = "rxpermissions-" + permissions.joinToString()
        activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { result ->
            permissions.forEach { name ->
                val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
                emitter.onNext(Permission(name, result[name] == true || isGranted(name), rationale))
            }
            emitter.onComplete()
        }.launch(arrayOf(*permissions))
    }
}

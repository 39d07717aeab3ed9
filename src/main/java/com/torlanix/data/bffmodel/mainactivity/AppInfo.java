/*
 * Exposes two private fields through getters; an unset package name reads null and an unset flag
 * reads false.
 */
package com.torlanix.data.bffmodel.mainactivity;

/** Where the shop's app is published. */
public class AppInfo {
    private String PackageName;
    private boolean IsNonGooglePlay;

    public String getPackageName() {
        return PackageName;
    }

    public boolean isNonGooglePlay() {
        return IsNonGooglePlay;
    }
}

package com.torlanix.settings.licenses

import android.content.Context
import com.torlanix.R
import com.torlanix.TorlaNixApp

/** The open-source licences notice shipped with the app (res/raw/licenses.txt) and its title. */
class LicensesRepo(context: Context?) {
    private val resources = (context ?: TorlaNixApp.getAppContext()).resources

    fun getTitle(): String = resources.getString(R.string.settings_licenses_title)

    fun getLicenseText(): String = resources.openRawResource(R.raw.licenses).bufferedReader().use { it.readText() }
}

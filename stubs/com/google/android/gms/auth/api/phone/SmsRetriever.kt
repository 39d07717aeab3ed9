// Stand-in for Google Play services' SMS User Consent API (com.google.android.gms:play-services-auth-api-phone:
// SmsRetriever, SmsRetrieverClient), which Maven Central does not serve. On a phone, Play services then waits up to
// five minutes for an SMS holding a one-time code and broadcasts SMS_RETRIEVED_ACTION with its consent screen's intent
// (EXTRA_CONSENT_INTENT), whose result carries the message (EXTRA_SMS_MESSAGE); here no SMS arrives, so the wait is
// only logged and the broadcast is the device's (a test sends it as Play services would).
package com.google.android.gms.auth.api.phone

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task

object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"

    /** The permission Play services sends SMS_RETRIEVED_ACTION with. */
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"

    @JvmStatic
    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient(context.packageName)
}

class SmsRetrieverClient internal constructor(private val packageName: String) {

    /** Starts the wait for one SMS from [senderPhoneNumber] (any sender when null) for the user to consent to. */
    fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void> {
        Log.i("SmsRetriever", "$packageName waits for an SMS from ${senderPhoneNumber ?: "any sender"}")
        return Task(null, null)
    }
}

package zendesk.android

import android.content.Context
import android.util.Log

/**
 * Stand-in for the Zendesk Messaging SDK (zendesk.android.Zendesk, a closed SDK served by no public registry):
 * initialisation with a channel key, and the messaging screen, which here only logs that it opened.
 */
class Zendesk private constructor(val channelKey: String) {
    val messaging = Messaging(this)

    class Messaging(private val zendesk: Zendesk) {
        /** Opens the messaging conversation; the stand-in logs it. */
        fun showMessaging(context: Context) {
            Log.i("Zendesk", "messaging opened for channel ${zendesk.channelKey}")
        }
    }

    companion object {
        private var current: Zendesk? = null

        val instance: Zendesk
            get() = checkNotNull(current) { "Zendesk is not initialized" }

        /** Sets up the SDK with the shop's [channelKey]; a blank key fails. */
        fun initialize(context: Context, channelKey: String, successCallback: (Zendesk) -> Unit, failureCallback: (Throwable) -> Unit) {
            if (channelKey.isBlank()) return failureCallback(IllegalArgumentException("no channel key"))
            successCallback(Zendesk(channelKey).also { current = it })
        }
    }
}

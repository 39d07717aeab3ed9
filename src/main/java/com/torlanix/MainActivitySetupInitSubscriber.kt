package com.torlanix

import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.data.model.apiresponse.ReturnCode

// The result and any error are ignored.
class MainActivitySetupInitSubscriber : NySubscriber<ReturnCode>() {

    override fun onNext(returnCode: ReturnCode) {
    }

    /**
     * The empty override stops the base class's onError from running.
     */
    override fun onError(e: Throwable) {
    }
}

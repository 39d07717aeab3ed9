package com.torlanix.cms.views.membercard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The home page's member card: a tap asks the page to open the wallet of a store (its short code). */
class CmsMemberCardViewModel : ViewModel() {
    private val callWallet = MutableLiveData<String?>()

    fun getCallWalletLiveData(): LiveData<String?> = callWallet

    fun callWallet(storeShortCode: String) {
        callWallet.value = storeShortCode
    }
}

package com.torlanix.data.enumator

/** The payment methods a sale page can be paid with (a PayProfileType's payProfileTypeDef). */
enum class PayType {
    Wallet, CreditCardOnce, CreditCardOnce_Razer, CheckoutDotCom, CathayPay, CreditCardOnceStripe, SevenEleven, HiLife,
    PlusPay, Family, ATM, CashOnDelivery, LinePay, PXPay, PXPayPlus, JKOPay, UnionPay_EftPay, BoCPay, GooglePay, PoyaPay,
    RazerPay, StoreCredit, ICashPay, GlobalPay, OpenWallet, OKmart, WeChatPayHK, AliPayHK, Aftee, Atome, PayMe,
    EasyWallet, CustomOfflinePayment, FamilyMartOnlinePay, OnlineBank, Boost, TNG, GrabPay,

    /** A method this app version doesn't know; it shows no icon. */
    Unknown;

    companion object {
        @JvmStatic
        fun from(value: String?): PayType = entries.firstOrNull { it.name == value } ?: Unknown
    }
}

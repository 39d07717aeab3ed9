package com.torlanix.base.data.enumator

/**
 * What an SMS code verifies: a phone login ([CellPhoneVerify]), a registration or login by phone ([Register]), a
 * phone bound to the logged-in member ([BindPhone]; [BindPhoneAndSetPassword] goes on to set a password) or a
 * password reset ([ResetPassword]).
 */
enum class LoginChecksumVerifyType {
    CellPhoneVerify, Register, BindPhone, BindPhoneAndSetPassword, ResetPassword;

    companion object {
        /** The type named [name]; an unknown name is a phone login. */
        fun from(name: String): LoginChecksumVerifyType = entries.firstOrNull { it.name == name } ?: CellPhoneVerify
    }
}

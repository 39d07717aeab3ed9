package com.torlanix.module.login.config

/** How a verified phone came in: an existing member logged in, or a new member registered. */
enum class LoginStatus {
    Login, Register;

    companion object {
        /** The status of the server's answer ("Register" or anything else, a login). */
        fun from(status: String?): LoginStatus = if (status == "Register") Register else Login
    }
}

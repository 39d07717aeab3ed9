package com.torlanix.module.login.helpers

import com.torlanix.memberzone.v2.MustFillMember

/** The member being registered, as the server described it when it sent the code (null: none). */
object RegisterMustFillInfoHolder {
    private var member: MustFillMember? = null

    fun getMember(): MustFillMember? = member

    fun setMember(member: MustFillMember?) {
        this.member = member
    }
}

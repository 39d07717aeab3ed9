package com.torlanix.memberzone.v2

/** The shop's registration settings: whether the offers' consent is split by channel and what it defaults to. */
class RegistrationSettingEntity(val isEnableOptInSplit: Boolean, val isDefaultOptIn: Boolean)

/** A member being registered: the shop's registration settings and the fields still to fill in. */
class MustFillMember(val registrationSettingEntity: RegistrationSettingEntity?, val mustFillFields: List<String>)

object MemberUtils {
    /** Whether nothing is left to fill in (no member being registered counts as nothing). */
    fun hasNoMustFillInfo(member: MustFillMember?): Boolean = member?.mustFillFields.isNullOrEmpty()

    /** The consent to offers that the shop preselects. */
    fun getDefaultOptIn(member: MustFillMember?): Boolean = member?.registrationSettingEntity?.isDefaultOptIn ?: false
}

package com.torlanix.data.model.promotion

/** Which members a promotion is for. */
enum class TargetMemberType { Unknown, MemberTier, MemberCollection }

package com.torlanix.data.model.referee

/** The member's bound referee (an employee at a store), as the server's referee-info answer has it. */
class HasRefereeInfo(
    val locationName: String?,
    val name: String?,
    val isRefereeManBindFromGuid: Boolean,
    val isHasRefereeMan: Boolean,
)

/** The referee-info answer. */
class IsHasRefereeInfo(val data: HasRefereeInfo)

package com.torlanix.membercollection

/** Whether a member belongs to what a promotion or a product targets. */
object MemberCollectionMatcher {
    /** True when the member's collections [memberCollectionIds] share one with [targetIds]. */
    fun isMatch(memberCollectionIds: List<String>, targetIds: List<String>): Boolean = memberCollectionIds.any { it in targetIds }
}

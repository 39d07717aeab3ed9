package com.torlanix.nineyirouter.navigator

/** Intent settings of an activity route. */
class ActivityNavigator {
    internal var flags = 0

    fun addFlags(flags: Int) {
        this.flags = this.flags or flags
    }
}

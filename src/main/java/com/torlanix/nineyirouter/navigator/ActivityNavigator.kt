package com.torlanix.nineyirouter.navigator

/** Intent settings of an activity route. */
class ActivityNavigator {
    internal var flags = 0
    internal var requestCode = -1

    /** Starts the activity for a result ([requestCode]) to the screen that opens it. */
    fun forResult(requestCode: Int) {
        this.requestCode = requestCode
    }

    internal var enterAnim = 0
    internal var exitAnim = 0

    /** The animations of the opened activity coming in and of the current one going. */
    fun setTransition(enterAnim: Int, exitAnim: Int) {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
    }

    fun addFlags(flags: Int) {
        this.flags = this.flags or flags
    }
}

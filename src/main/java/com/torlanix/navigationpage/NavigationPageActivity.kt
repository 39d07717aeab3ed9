/*
 * Builds its view in code: one frame with the content_frame id, which the fragment transaction
 * below fills.
 */
package com.torlanix.navigationpage

import android.os.Bundle
import android.widget.FrameLayout
import com.torlanix.R
import com.torlanix.activity.NyBaseDrawerActivity

/** The side bar's screen (route `navigationPage()`): hosts [NavigationPageFragment] with the route's arguments. */
class NavigationPageActivity : NyBaseDrawerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.content_frame })
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment itself and a second replace would reset its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, NavigationPageFragment.newInstance(intent.extras ?: Bundle()))
                .commit()
        }
    }
}

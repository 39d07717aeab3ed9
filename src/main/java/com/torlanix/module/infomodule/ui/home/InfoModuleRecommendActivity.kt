/*
 * Hosts InfoModuleRecommendFragment as the single content fragment of this activity.
 */
package com.torlanix.module.infomodule.ui.home

import androidx.fragment.app.Fragment
import com.torlanix.activity.NyBaseContentFragmentActivity

class InfoModuleRecommendActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): Fragment {
        return InfoModuleRecommendFragment()
    }
}

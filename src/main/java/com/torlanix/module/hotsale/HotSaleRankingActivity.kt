/*
 * Hosts a fresh HotSaleRankingFragment as the activity's content fragment.
 */
package com.torlanix.module.hotsale

import com.torlanix.activity.NyBaseContentFragmentActivity

class HotSaleRankingActivity : NyBaseContentFragmentActivity() {
    override fun createContentFragment(): HotSaleRankingFragment {
        return HotSaleRankingFragment()
    }
}

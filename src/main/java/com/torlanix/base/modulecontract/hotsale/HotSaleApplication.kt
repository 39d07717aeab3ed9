package com.torlanix.base.modulecontract.hotsale

import com.torlanix.base.modulecontract.ModuleApplication

/** The hot-sale module: the ranking's fragment, which the shop home shows as its hot-sale tab. */
interface HotSaleApplication : ModuleApplication {
    fun getFragmentClassName(): String
}

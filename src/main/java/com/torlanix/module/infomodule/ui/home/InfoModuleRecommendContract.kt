package com.torlanix.module.infomodule.ui.home

import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper

/** The editor's-pick list and its presenter. */
interface InfoModuleRecommendContract {
    interface View {
        fun showEmptyView()

        /** Sets the list up and starts the first load. */
        fun setupRecyclerView()

        fun showInfoModules(infoModules: List<InfoModuleWrapper>)

        /** Ends a pull-to-refresh's spinner. */
        fun stopRefreshing()
    }
}

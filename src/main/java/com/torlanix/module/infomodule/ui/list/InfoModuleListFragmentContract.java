/*
 * Pairs the list screen's View and Presenter. The Presenter adds nothing to BasePresenter. The
 * View declares the calls that set up the list, replace or extend its contents, and show an error
 * or an empty state.
 */
package com.torlanix.module.infomodule.ui.list;

import com.torlanix.module.infomodule.BasePresenter;
import com.torlanix.module.infomodule.BaseView;
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper;

import java.util.List;

public interface InfoModuleListFragmentContract {

    interface View extends BaseView<Presenter> {

        void initViews();

        void refreshInfoModules(List<InfoModuleWrapper> infoModules);

        void appendInfoModules(List<InfoModuleWrapper> infoModules);

        void showErrorMessage(String message);

        void showEmptyState();

    }

    interface Presenter extends BasePresenter<View> {
    }
}

/*
 * Fills mPresenter and mAdapter on an InfoModuleListFragment. injectMembers takes one instance
 * from each Provider, presenter first, and writes it through the matching static setter. Both
 * Provider fields must be set before injectMembers runs. Because the fragment uses these fields
 * from onCreateView onward, injection has to finish before then.
 */
package com.torlanix.module.infomodule.ui.list;

import com.torlanix.module.infomodule.ui.InfoModuleCommonListAdapter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InfoModuleListFragment_MembersInjector implements MembersInjector<InfoModuleListFragment> {

    public Provider<InfoModuleListFragmentPresenter> presenterProvider;
    public Provider<InfoModuleCommonListAdapter> adapterProvider;

    @InjectedFieldSignature("com.torlanix.module.infomodule.ui.list.InfoModuleListFragment.mAdapter")
    public static void setAdapter(InfoModuleListFragment instance, InfoModuleCommonListAdapter adapter) {
        instance.mAdapter = adapter;
    }

    @InjectedFieldSignature("com.torlanix.module.infomodule.ui.list.InfoModuleListFragment.mPresenter")
    public static void setPresenter(InfoModuleListFragment instance, InfoModuleListFragmentPresenter presenter) {
        instance.mPresenter = presenter;
    }

    @Override
    public void injectMembers(InfoModuleListFragment instance) {
        setPresenter(instance, this.presenterProvider.get());
        setAdapter(instance, this.adapterProvider.get());
    }
}

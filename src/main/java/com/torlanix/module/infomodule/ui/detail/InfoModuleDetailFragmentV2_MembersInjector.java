/*
 * Fills mPresenter and dataSource on an InfoModuleDetailFragmentV2. injectMembers takes one
 * instance from each Provider, presenter first and data source second, and assigns it through the
 * static setter for that field. The setters write the fragment fields directly, which needs those
 * fields to be reachable from this package. Both Provider fields must be set before injectMembers
 * is called.
 */
package com.torlanix.module.infomodule.ui.detail;

import com.torlanix.productcard.repo.DefaultProductCardDataSource;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class InfoModuleDetailFragmentV2_MembersInjector implements MembersInjector<InfoModuleDetailFragmentV2> {

    public Provider<InfoModuleDetailPresenter> presenterProvider;
    public Provider<DefaultProductCardDataSource> dataSourceProvider;

    @InjectedFieldSignature("com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragmentV2.dataSource")
    public static void setDataSource(InfoModuleDetailFragmentV2 instance, DefaultProductCardDataSource dataSource) {
        instance.dataSource = dataSource;
    }

    @InjectedFieldSignature("com.torlanix.module.infomodule.ui.detail.InfoModuleDetailFragmentV2.mPresenter")
    public static void setPresenter(InfoModuleDetailFragmentV2 instance, InfoModuleDetailPresenter presenter) {
        instance.mPresenter = presenter;
    }

    @Override
    public void injectMembers(InfoModuleDetailFragmentV2 instance) {
        setPresenter(instance, this.presenterProvider.get());
        setDataSource(instance, this.dataSourceProvider.get());
    }
}

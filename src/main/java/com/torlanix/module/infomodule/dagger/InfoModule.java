/*
 * Dagger module supplying the @ShopId int from NyConfigV2. Because the binding is @Singleton, it
 * is read once per component.
 */
package com.torlanix.module.infomodule.dagger;

import com.torlanix.base.config.NyConfigV2;
import com.torlanix.module.infomodule.dagger.qualifier.ShopId;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class InfoModule {

    @ShopId
    @Provides
    @Singleton
    public int provideShopId() {
        return NyConfigV2.INSTANCE.getShopId();
    }

}

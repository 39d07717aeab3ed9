/*
 * Fills the presenter, adapter and couponManager fields of a CouponProductFragment from three
 * Providers. injectMembers takes one instance from each Provider and hands it to the matching
 * static setter. Each setter assigns the fragment field directly, so those fields must be
 * reachable from this package. All three Provider fields must be assigned before injectMembers
 * runs, because each get() is called on them without a check.
 */
package com.torlanix.module.coupon.ui.product;

import com.torlanix.module.coupon.service.CouponManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class CouponProductFragment_MembersInjector implements MembersInjector<CouponProductFragment> {

    public Provider<CouponProductPresenter> presenterProvider;
    public Provider<CouponProductAdapter> adapterProvider;
    public Provider<CouponManager> couponManagerProvider;

    @InjectedFieldSignature("com.torlanix.module.coupon.ui.product.CouponProductFragment.adapter")
    public static void setAdapter(CouponProductFragment instance, CouponProductAdapter adapter) {
        instance.adapter = adapter;
    }

    @InjectedFieldSignature("com.torlanix.module.coupon.ui.product.CouponProductFragment.couponManager")
    public static void setCouponManager(CouponProductFragment instance, CouponManager couponManager) {
        instance.couponManager = couponManager;
    }

    @InjectedFieldSignature("com.torlanix.module.coupon.ui.product.CouponProductFragment.presenter")
    public static void setPresenter(CouponProductFragment instance, CouponProductPresenter presenter) {
        instance.presenter = presenter;
    }

    @Override
    public void injectMembers(CouponProductFragment instance) {
        // Order is presenter, adapter, then couponManager. Whether each get() builds a new object
        // or returns a scoped one depends on the Provider.
        setPresenter(instance, this.presenterProvider.get());
        setAdapter(instance, this.adapterProvider.get());
        setCouponManager(instance, this.couponManagerProvider.get());
    }
}

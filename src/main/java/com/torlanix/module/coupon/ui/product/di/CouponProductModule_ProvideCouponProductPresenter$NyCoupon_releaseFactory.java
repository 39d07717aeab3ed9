/*
 * Dagger factory that builds a CouponProductPresenter scoped to CouponProductScope. It holds a
 * Provider for each of the six inputs. get() resolves them at call time, unboxes the two Long ids
 * to long, and passes everything to the static provideCouponProductPresenter, which delegates to
 * CouponProductModule and rejects a null result. The From, CouponId and SlaveId qualifiers listed
 * in the annotation tell the String input and the two same-typed Long inputs apart.
 */
package com.torlanix.module.coupon.ui.product.di;

import com.torlanix.base.retrofit.CompositeDisposableHelper;
import com.torlanix.module.coupon.service.CouponMainRepo;
import com.torlanix.module.coupon.service.CouponManager;
import com.torlanix.module.coupon.ui.product.CouponProductPresenter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata({
    "com.torlanix.module.coupon.dagger.qualifier.From",
    "com.torlanix.module.coupon.dagger.qualifier.CouponId",
    "com.torlanix.module.coupon.dagger.qualifier.SlaveId"
})
@ScopeMetadata("com.torlanix.module.coupon.ui.product.di.CouponProductScope")
public final class CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory implements Factory<CouponProductPresenter> {
  public final Provider<CouponManager> couponManagerProvider;

  public final Provider<CompositeDisposableHelper> compositeDisposableHelperProvider;

  public final Provider<String> fromProvider;

  // Both id Providers supply boxed Long values. get() unboxes them, so a null Long from either one
  // throws NullPointerException before the module is called.
  public final Provider<Long> couponIdProvider;

  public final Provider<Long> slaveIdProvider;

  public final Provider<CouponMainRepo> couponMainRepoProvider;

  public CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory(
      Provider<CouponManager> couponManagerProvider,
      Provider<CompositeDisposableHelper> compositeDisposableHelperProvider,
      Provider<String> fromProvider, Provider<Long> couponIdProvider,
      Provider<Long> slaveIdProvider, Provider<CouponMainRepo> couponMainRepoProvider) {
    this.couponManagerProvider = couponManagerProvider;
    this.compositeDisposableHelperProvider = compositeDisposableHelperProvider;
    this.fromProvider = fromProvider;
    this.couponIdProvider = couponIdProvider;
    this.slaveIdProvider = slaveIdProvider;
    this.couponMainRepoProvider = couponMainRepoProvider;
  }

  @Override
  public CouponProductPresenter get() {
    return provideCouponProductPresenter(couponManagerProvider.get(), compositeDisposableHelperProvider.get(), fromProvider.get(), couponIdProvider.get().longValue(), slaveIdProvider.get().longValue(), couponMainRepoProvider.get());
  }

  // Builds the factory without resolving anything. No Provider.get() happens until get() is called
  // on the result.
  public static CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory create(
      Provider<CouponManager> couponManagerProvider,
      Provider<CompositeDisposableHelper> compositeDisposableHelperProvider,
      Provider<String> fromProvider, Provider<Long> couponIdProvider,
      Provider<Long> slaveIdProvider, Provider<CouponMainRepo> couponMainRepoProvider) {
    return new CouponProductModule_ProvideCouponProductPresenter$NyCoupon_releaseFactory(couponManagerProvider, compositeDisposableHelperProvider, fromProvider, couponIdProvider, slaveIdProvider, couponMainRepoProvider);
  }

  public static CouponProductPresenter provideCouponProductPresenter(
      CouponManager couponManager, CompositeDisposableHelper compositeDisposableHelper,
      String from, long couponId, long slaveId, CouponMainRepo couponMainRepo) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // callers of this method never receive null.
    return Preconditions.checkNotNullFromProvides(CouponProductModule.provideCouponProductPresenter$NyCoupon_release(couponManager, compositeDisposableHelper, from, couponId, slaveId, couponMainRepo));
  }
}

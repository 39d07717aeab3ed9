/*
 * Dagger factory for the DetailPresenter binding. It holds the module and one provider per
 * dependency. Each get call pulls a value from every provider and passes them all to
 * DetailModule.providePresenter. The scope of the binding is recorded only as metadata. The
 * qualifier metadata lists the qualifiers carried by the coupon id, slave id and origin
 * parameters.
 */
package com.torlanix.module.coupon.ui.detail;

import android.content.Context;

import com.torlanix.module.coupon.service.CouponMainRepo;
import com.torlanix.module.coupon.service.CouponManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("com.torlanix.module.coupon.ui.detail.DetailScope")
@QualifierMetadata({
    "com.torlanix.module.coupon.dagger.qualifier.CouponId",
    "com.torlanix.module.coupon.dagger.qualifier.SlaveId",
    "com.torlanix.module.coupon.dagger.qualifier.CouponDetailFrom"
})
@DaggerGenerated
public final class DetailModule_ProvidePresenterFactory implements Factory<DetailPresenter> {
  // Providers are only stored at construction. None of them is read until get runs.
  public final DetailModule module;

  public final Provider<DetailView> viewProvider;

  public final Provider<Context> contextProvider;

  public final Provider<CouponManager> managerProvider;

  public final Provider<Long> couponIdProvider;

  public final Provider<Long> slaveIdProvider;

  public final Provider<String> fromProvider;

  public final Provider<CouponMainRepo> couponMainRepoProvider;

  public DetailModule_ProvidePresenterFactory(DetailModule module,
      Provider<DetailView> viewProvider, Provider<Context> contextProvider,
      Provider<CouponManager> managerProvider, Provider<Long> couponIdProvider,
      Provider<Long> slaveIdProvider, Provider<String> fromProvider,
      Provider<CouponMainRepo> couponMainRepoProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.contextProvider = contextProvider;
    this.managerProvider = managerProvider;
    this.couponIdProvider = couponIdProvider;
    this.slaveIdProvider = slaveIdProvider;
    this.fromProvider = fromProvider;
    this.couponMainRepoProvider = couponMainRepoProvider;
  }

  @Override
  public DetailPresenter get() {
    // The Long providers are unboxed here into the long parameters, so a null from either one
    // would throw NullPointerException before providePresenter is called.
    return proxyProvidePresenter(module, viewProvider.get(), contextProvider.get(), managerProvider.get(), couponIdProvider.get(), slaveIdProvider.get(), fromProvider.get(), couponMainRepoProvider.get());
  }

  // Static creation path, equivalent to calling the constructor with the same arguments.
  public static DetailModule_ProvidePresenterFactory create(DetailModule module,
      Provider<DetailView> viewProvider, Provider<Context> contextProvider,
      Provider<CouponManager> managerProvider, Provider<Long> couponIdProvider,
      Provider<Long> slaveIdProvider, Provider<String> fromProvider,
      Provider<CouponMainRepo> couponMainRepoProvider) {
    return new DetailModule_ProvidePresenterFactory(module, viewProvider, contextProvider, managerProvider, couponIdProvider, slaveIdProvider, fromProvider, couponMainRepoProvider);
  }

  // Calls the module directly with already-resolved values. The result is checked, so a null
  // return from providePresenter fails at once with an error naming a @Provides method, instead of
  // being passed on.
  public static DetailPresenter proxyProvidePresenter(DetailModule instance, DetailView view,
      Context context, CouponManager manager, long couponId, long slaveId, String from,
      CouponMainRepo couponMainRepo) {
    return Preconditions.checkNotNullFromProvides(instance.providePresenter(view, context, manager, couponId, slaveId, from, couponMainRepo));
  }
}

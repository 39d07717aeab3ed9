/*
 * Dagger module that supplies the detail screen's view and presenter. Both are detail-scoped, so
 * one component hands out a single instance of each, and the presenter receives that same view
 * instance.
 */
package com.torlanix.module.coupon.ui.detail;

import android.app.Activity;
import android.content.Context;

import com.torlanix.base.config.CouponCenterSwitch;
import com.torlanix.base.retrofit.CompositeDisposableHelper;
import com.torlanix.module.coupon.dagger.qualifier.CouponDetailFrom;
import com.torlanix.module.coupon.dagger.qualifier.CouponId;
import com.torlanix.module.coupon.dagger.qualifier.SlaveId;
import com.torlanix.module.coupon.service.CouponAnalytics;
import com.torlanix.module.coupon.service.CouponMainRepo;
import com.torlanix.module.coupon.service.CouponManager;

import dagger.Module;
import dagger.Provides;

@Module
public class DetailModule {

  @DetailScope @Provides public DetailView provideView(Activity activity, CouponAnalytics analytics,
      @CouponDetailFrom String from) {
    // Only analytics and origin are set here. The presenter, activity and action bar controller
    // are set later by DetailFragment, before setupView runs.
    DetailView detailView = new DetailView(activity);
    detailView.setCouponAnalytics(analytics);
    detailView.setFrom(from);
    return detailView;
  }

  @DetailScope @Provides public DetailPresenter providePresenter(DetailView view,
      Context context, CouponManager manager, @CouponId long couponId, @SlaveId long slaveId,
      @CouponDetailFrom String from, CouponMainRepo couponMainRepo) {
    // A new disposable helper and a new coupon center switch are created for each presenter rather
    // than injected.
    return new DetailPresenter(context, view,
        new CompositeDisposableHelper(), manager, couponId, slaveId, from, couponMainRepo,
        new CouponCenterSwitch(context));
  }
}

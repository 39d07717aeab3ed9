/*
 * Dagger subcomponent for the coupon detail screen. Its builder binds the activity, coupon id,
 * slave id and origin string as instances, and inject fills a DetailFragment from DetailModule,
 * with scoped bindings made once per built component.
 */
package com.torlanix.module.coupon.ui.detail;

import android.app.Activity;

import com.torlanix.module.coupon.dagger.qualifier.CouponDetailFrom;
import com.torlanix.module.coupon.dagger.qualifier.CouponId;
import com.torlanix.module.coupon.dagger.qualifier.SlaveId;

import dagger.BindsInstance;
import dagger.Subcomponent;

@DetailScope
@Subcomponent(modules = DetailModule.class)
public interface DetailComponent {
  void inject(DetailFragment detailFragment);

  @Subcomponent.Builder
  interface Builder {

    @BindsInstance Builder setActivity(Activity activity);

    DetailComponent build();

    @BindsInstance Builder setFrom(@CouponDetailFrom String from);

    @BindsInstance Builder setSlaveId(@SlaveId long slaveId);

    @BindsInstance Builder setCouponId(@CouponId long couponId);
  }
}

/*
 * Fragment that hosts the coupon detail screen. It packs coupon id, slave id and origin into its
 * arguments and reads them back when its view is created. From those values it builds a detail
 * subcomponent that injects the presenter and view. It then wires that view up and returns it as
 * its content.
 */
package com.torlanix.module.coupon.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.module.coupon.dagger.ComponentProvider;

import javax.inject.Inject;

public class DetailFragment extends RetrofitActionBarFragment {

  public long couponId;
  public long slaveId;
  public String from;

  @Inject public DetailPresenter presenter;
  @Inject public DetailView detailView;

  /**
   * Values travel through the arguments Bundle so they are still there when the fragment is
   * recreated. The keys used here must match the ones read in onCreateView.
   */
  public static DetailFragment newInstance(long couponId, long slaveId, String from) {
    DetailFragment fragment = new DetailFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("coupon_id", couponId);
    bundle.putLong("slave_id", slaveId);
    bundle.putString("from", from);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
      Bundle savedInstanceState) {

    couponId = getArguments().getLong("coupon_id");
    slaveId = getArguments().getLong("slave_id");
    from = getArguments().getString("from");

    // Injection has to finish before the lines below, because they dereference the injected
    // detailView and presenter.
    ComponentProvider.couponComponent
        .detailComponentBuilder()
        .setActivity(getActivity())
        .setCouponId(couponId)
        .setSlaveId(slaveId)
        .setFrom(from)
        .build()
        .inject(this);
    detailView.setPresenter(presenter);
    detailView.setActivity(getActivity());
    detailView.setActionBarController(this);
    detailView.setupView();
    return detailView;
  }

  @Override public void onResume() {
    super.onResume();
    detailView.onFragmentResume();
  }
}

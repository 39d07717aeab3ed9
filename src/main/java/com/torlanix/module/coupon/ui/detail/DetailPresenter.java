/*
 * Presenter for the coupon detail screen. loadDetail zips five repository calls into a Data
 * holder. It then chains optional lookups for a sale page id, an exchange location and a coupon
 * pair, stores the result in data and builds a Coupon for the view. Collect, exchange and refund
 * each call the repository and report back through the view. Every subscription is added to the
 * shared disposables helper. getEnable and getPrice read data, so they depend on a load having
 * succeeded first.
 */
package com.torlanix.module.coupon.ui.detail;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.torlanix.base.config.CouponCenterSwitch;
import com.torlanix.base.config.CouponType;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.retrofit.CompositeDisposableHelper;
import com.torlanix.data.model.ecoupon.ECouponDetail;
import com.torlanix.data.model.ecoupon.ECouponMemberECouponStatusList;
import com.torlanix.data.model.ecoupon.MemberCouponSetupReturnData;
import com.torlanix.data.model.newo2o.LocationListDataList;
import com.torlanix.data.model.newo2o.RefundECouponExchangePointEnabled;
import com.torlanix.ecoupon.helper.ECouponUtils;
import com.torlanix.module.coupon.R;
import com.torlanix.module.coupon.model.Coupon;
import com.torlanix.module.coupon.model.CouponExchangePoint;
import com.torlanix.module.coupon.service.CollectCouponException;
import com.torlanix.module.coupon.service.CouponMainRepo;
import com.torlanix.module.coupon.service.CouponManager;
import com.torlanix.module.coupon.service.ExchangeCouponException;
import com.torlanix.module.coupon.service.GetCouponDetailException;
import com.torlanix.module.coupon.ui.point.CouponPointExchangeListRepo;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.subscribers.ResourceSubscriber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

public class DetailPresenter implements DetailContract.Presenter {

  public final DetailContract.View view;
  public final CompositeDisposableHelper disposables;
  public final CouponManager couponManager;
  public final long couponId;
  public final long slaveId;
  public final String from;
  /**
   * Null until the first successful load. getEnable, getPrice and showCouponDetail all dereference
   * it.
   */
  public Data data;
  public Context context;
  public CouponMainRepo couponRepo;
  public CouponCenterSwitch centerSwitch;

  public DetailPresenter(Context context, DetailContract.View view,
      CompositeDisposableHelper disposables, CouponManager couponManager, long couponId,
      long slaveId, String from, CouponMainRepo couponMainRepo, CouponCenterSwitch centerSwitch) {
    this.view = view;
    this.disposables = disposables;
    this.couponManager = couponManager;
    this.couponId = couponId;
    this.slaveId = slaveId;
    this.from = from;
    this.context = context;
    this.couponRepo = couponMainRepo;
    this.centerSwitch = centerSwitch;
  }

  /**
   * Turns the repository's Completable into callback form. The observer is registered with
   * disposables, so disposing the helper also drops the callback.
   */
  public final void refundExchangePoint(long orderId,
      final CouponPointExchangeListRepo.OnRefundECouponExchangePointCallBack callBack) {
    DisposableCompletableObserver disposableCompletableObserver = couponRepo.refundECouponExchangePoint(orderId)
        .subscribeWith(new DisposableCompletableObserver() {

          @Override public void onComplete() {
            callBack.onSuccess();
          }

          @Override public void onError(@NonNull Throwable e) {
            callBack.onError(e);
          }
        });
    disposables.add(disposableCompletableObserver);
  }

  @VisibleForTesting
  public boolean isExchangeable(Coupon coupon) {
    // A coupon counts as exchangeable only when it is not used, not expired and not sold out, and
    // the screen was not opened from the shopping cart origin. For example, an unused, unexpired
    // coupon opened from the cart gives false.
    return !(coupon.isUsed() || coupon.isExpired() || coupon.isSoldOut())
        && !"arg_from_shopping_cart_ecoupon".equals(from);
  }

  public final void showCouponDetail() {

    // The current Date is passed in along with the origin, both pair parts and the shop ids. Both
    // pair parts are null when fetchCouponPair skipped its lookup, because Data defaults
    // couponPair to a pair of nulls.
    Coupon coupon = couponManager.createCoupon(data.couponDetail,
        data.memberStatus, new Date(), from,
        data.couponPair.getFirst(), data.couponPair.getSecond(), data.shopIds);
    // Only the first location is used. fetchExchangeLocations requests a single id, and the list
    // stays null when that lookup is skipped.
    if (data.exchangeLocations != null && !data.exchangeLocations.isEmpty()) {
      coupon.setExchangeLocation(data.exchangeLocations.get(0));
    }
    coupon.setSalePageId(data.salePageId);
    view.showCoupon(coupon);
    isExchangeable(coupon);
  }

  public final Single<Data> combineSources(Single<ECouponDetail> detailSource,
      Single<ECouponMemberECouponStatusList> statusList,
      Single<BigDecimal> priceSource,
      Single<RefundECouponExchangePointEnabled> fetchRefundECouponExchangePointEnable,
      Single<List<String>> fetchECouponSetShopList) {
    // zip waits for all five Singles and fails as soon as any one of them fails, so one failed
    // call fails the whole load with that error.
    return Single.zip(detailSource, statusList, priceSource, fetchRefundECouponExchangePointEnable, fetchECouponSetShopList,
        (couponDetail, memberStatus, price, refundEnabled, shopIds) -> createData(couponDetail, memberStatus, price, refundEnabled, shopIds));
  }

  @Override public void loadDetail() {
    view.showLoading();
    // The order of steps matters: each flatMap receives the Data from the step before it. The sale
    // page and exchange location steps may return that Data unchanged.
    disposables.add(fetchDetailSource().flatMap(this::fetchSalePageId)
        .flatMap(this::fetchExchangeLocations)
        .flatMap(this::fetchCouponPair)
        .subscribeWith(new DisposableSingleObserver<Data>() {
          @Override public void onSuccess(Data data) {
            setData(DetailPresenter.this, data);
            onDataLoaded(DetailPresenter.this);
          }

          @Override public void onError(Throwable e) {
            // EMPTY shows the empty view and stops. MESSAGE shows its message and then falls
            // through to the error view, which is also shown for every other error.
            if (e instanceof GetCouponDetailException) {
              final GetCouponDetailException exception = (GetCouponDetailException) e;
              if (exception.errorCode == GetCouponDetailException.ErrorCode.EMPTY) {
                view.showEmptyView();
                return;
              }
              if (exception.errorCode == GetCouponDetailException.ErrorCode.MESSAGE) {
                view.showErrorMessage(exception.errorMessage);
              }
            }
            view.showErrorView();
          }
        }));
  }

  @Override public void collectCoupon(final Coupon coupon) {
    disposables.add(couponRepo.setupMemberCoupon(coupon.getId(), "All")
        .subscribeWith(new DisposableSubscriber<MemberCouponSetupReturnData>() {

          // Each emitted result triggers a success callback carrying the server's message.
          // onComplete adds nothing further.
          @Override public void onNext(MemberCouponSetupReturnData data) {
            view.onCollectCouponSuccess(coupon, data.getMessage());
          }

          @Override public void onComplete() {
          }

          // A CollectCouponException puts its own message under the fail title. Any other error
          // uses an empty title and shows the fail title string as the message.
          @Override public void onError(Throwable e) {
            if (e instanceof CollectCouponException) {
              CollectCouponException exception = (CollectCouponException) e;
              view.showCollectCouponFail(context.getString(R.string.ecoupon_get_fail_title),
                  exception.errorMessage);
            } else {
              // Unknown error
              view.showCollectCouponFail("",
                  context.getString(R.string.ecoupon_get_fail_title));
            }
          }
        }));
  }

  /**
   * These static accessors are how the anonymous callbacks below reach presenter state.
   */
  public static Context getContext(DetailPresenter presenter) {
    return presenter.context;
  }

  public static DetailContract.View getView(DetailPresenter presenter) {
    return presenter.view;
  }

  public static void setData(DetailPresenter presenter, Data data) {
    presenter.data = data;
  }

  public static void onDataLoaded(DetailPresenter presenter) {
    presenter.showCouponDetail();
  }

  /**
   * Both getters read the loaded data, so calling them before loadDetail succeeds throws
   * NullPointerException.
   */
  @Override public Boolean getEnable() {
    return this.data.enable;
  }

  @Override public BigDecimal getPrice() {
    return this.data.price;
  }

  /**
   * Mutable holder filled in stages. The zip sets the five core values with an empty sale page id.
   * setSalePageId, setExchangeLocations and setCouponPair then overwrite fields on the same
   * instance.
   */
  public class Data {

    public ECouponDetail couponDetail;
    public ECouponMemberECouponStatusList memberStatus;
    public BigDecimal price;
    public String salePageId;
    @Nullable public List<LocationListDataList> exchangeLocations;
    public Boolean enable;
    /**
     * Defaults to a pair of nulls so showCouponDetail can still read both parts when the pair
     * lookup is skipped.
     */
    public Pair<String, String> couponPair = new Pair<>(null, null);
    @androidx.annotation.NonNull public List<String> shopIds;

    public Data(ECouponDetail couponDetail, ECouponMemberECouponStatusList memberStatus,
        BigDecimal price, String salePageId, Boolean enable, List<String> shopIds) {
      this.couponDetail = couponDetail;
      this.memberStatus = memberStatus;
      this.price = price;
      this.salePageId = salePageId;
      this.enable = enable;
      this.shopIds = shopIds;
    }
  }

  @Override
  public void exchangeCoupon(@androidx.annotation.NonNull final Coupon coupon,
      @androidx.annotation.NonNull CouponManager.CouponExchangeChannel channel) {
    view.showLoading();
    String channelValue = channel.toString();
    // Location code, name and id all come from the exchange location and are null when there is
    // none. The id is also null unless it is positive, so an id of 0 is sent as null.
    String locationCode = (coupon.getExchangeLocation() != null) ? coupon.getExchangeLocation().getOuterLocationCode() : null;
    String supplierCsno = (coupon.getExchangeLocation() != null) ? coupon.getExchangeLocation().getName() : null;
    Integer locationId = (coupon.getExchangeLocation() != null && coupon.getExchangeLocationId() != null && coupon.getExchangeLocationId() > 0) ?
        coupon.getExchangeLocationId() : null;

    requestExchangePoint(coupon.getCouponId(), locationId, locationCode, supplierCsno, channelValue,
        new CouponPointExchangeListRepo.OnExchangePointCouponCallBack() {
          @Override public void onSuccess(CouponExchangePoint exchangePoint) {
            // Success fetch coupon exchange point
            if (exchangePoint != null) {
              coupon.setExchangeId(exchangePoint.getExchangeId());
              // The channel is parsed back from its string. Only the Online and Offline cases
              // change the two flags.
              switch (CouponManager.getExchangeChannel(channelValue)) {
                case Online:
                  coupon.setOfflineExchange(false);
                  coupon.setOnlineExchange(true);
                  break;
                case Offline:
                  coupon.setOfflineExchange(true);
                  coupon.setOnlineExchange(false);
                  break;
              }
              DetailPresenter.getView(DetailPresenter.this)
                  .onExchangeCouponSuccess(coupon,
                      exchangePoint.getPoint());
            }
            // Loading is hidden on every success call, including when the exchange point is null,
            // in which case nothing else is shown.
            DetailPresenter.getView(DetailPresenter.this).hideLoading();
          }

          @Override public void onError(Throwable e) {
            // An ExchangeCouponException shows its message. Any other error replaces the screen
            // with the error view.
            if (e instanceof ExchangeCouponException) {
              ExchangeCouponException exception = (ExchangeCouponException) e;
              DetailPresenter.getView(DetailPresenter.this).showExchangeCouponFail(exception.getMessage());
            } else {
              DetailPresenter.getView(DetailPresenter.this).showErrorView();
            }
            DetailPresenter.getView(DetailPresenter.this).hideLoading();
          }
        });
  }

  @Override
  public void refundCoupon(final Coupon coupon) {
    view.showLoading();
    // On failure, the error message is shown and the coupon is passed to showCoupon again. On
    // success, the view's refund handler runs. In both cases loading is hidden last.
    refundExchangePoint(coupon.getExchangeRecordId(),
        new CouponPointExchangeListRepo.OnRefundECouponExchangePointCallBack() {
          @Override
          public void onError(Throwable e) {
            DetailPresenter.getView(DetailPresenter.this).showRefundCouponFail(e.getMessage());
            DetailPresenter.getView(DetailPresenter.this).showCoupon(coupon);
            DetailPresenter.getView(DetailPresenter.this).hideLoading();
          }

          @Override
          public void onSuccess() {
            DetailPresenter.getView(DetailPresenter.this).onRefundCouponSuccess();
            DetailPresenter.getView(DetailPresenter.this).hideLoading();
          }
        });
  }

  public final Single<Data> fetchDetailSource() {
    // Every status query uses coupon type All. The retail price and the refund flag are looked up
    // by the configured shop id, not by the coupon.
    CouponType type = CouponType.All;
    Single<ECouponDetail> couponProfileSource =
        couponRepo.getECouponDetail(couponId, slaveId);
    Single<ECouponMemberECouponStatusList> statusSource = couponRepo.getMemberECouponStatusList(couponId, slaveId, type);
    Single<BigDecimal> retailPriceSingle = couponRepo.getRetailPrice(NyConfigV2.INSTANCE.getShopId());
    Single<RefundECouponExchangePointEnabled> enableEcouponExchangeSource =
        couponRepo.getRefundECouponExchangePointEnabled(NyConfigV2.INSTANCE.getShopId());
    Single<List<String>> ecouponSetShopListSource = couponRepo.getECouponSetShopList();

    return combineSources(couponProfileSource, statusSource, retailPriceSingle,
        enableEcouponExchangeSource, ecouponSetShopListSource);
  }

  public final void requestExchangePoint(long couponId, @Nullable Integer locationId,
      @Nullable String locationCode, @Nullable String supplierCsno, @Nullable String channel,
      final CouponPointExchangeListRepo.OnExchangePointCouponCallBack callBack) {
    // Same pattern as refundExchangePoint, but for a Flowable. Each emitted item calls onSuccess,
    // so a stream with several items calls it several times, and a stream that completes empty
    // calls neither callback.
    final ResourceSubscriber disposable = couponRepo.exchangePointCoupon(couponId,
        locationId, locationCode,
        supplierCsno, channel)
        .subscribeWith(new ResourceSubscriber<CouponExchangePoint>() {
          @Override
          public void onNext(CouponExchangePoint couponExchangePoint) {
            callBack.onSuccess(couponExchangePoint);
          }

          @Override
          public void onError(@NonNull Throwable e) {
            callBack.onError(e);
          }

          @Override
          public void onComplete() {

          }
        });
    disposables.add(disposable);
  }

  public final SingleSource<? extends Data> fetchSalePageId(final Data data) throws Exception {
    ECouponDetail detail = data.couponDetail;
    // A sale page id is fetched only for online coupons whose discount type is a sale-page type.
    // Otherwise data passes through with the empty id set by createData.
    if (detail.IsOnline && ECouponUtils.isSalePageType(detail.getDiscountTypeDef())) {
      return couponRepo.getSalePageId(data.couponDetail.SalePageId)
          .map(DetailPresenter.setSalePageId(data));
    }
    return Single.just(data);
  }

  public final SingleSource<? extends Data> fetchExchangeLocations(Data data) throws Exception {
    ECouponMemberECouponStatusList memberECouponStatusList = data.memberStatus;
    // A location is looked up only when the member status has a positive location id. A null
    // status, a null id or an id of 0 passes data through and leaves exchangeLocations null.
    if (memberECouponStatusList != null && memberECouponStatusList.ExchangeLocationId != null
        && memberECouponStatusList.ExchangeLocationId > 0) {
      List<Integer> exchangeLocationIds = new ArrayList<>();
      exchangeLocationIds.add(data.memberStatus.ExchangeLocationId);
      return couponRepo.getLocationList(exchangeLocationIds)
          .map(DetailPresenter.setExchangeLocations(data));
    }
    return Single.just(data);
  }

  public final SingleSource<? extends Data> fetchCouponPair(Data data) throws Exception {
    // Three guards run in order: the coupon center switch must exist and be enabled, the discount
    // type must be normal, and the member must hold a normal coupon. If any guard fails, the
    // default pair of nulls is kept.
    if (centerSwitch == null || !centerSwitch.isEnabled()) {
      return Single.just(data);
    }
    if (!ECouponUtils.isNormalType(data.couponDetail.DiscountTypeDef)) {
      return Single.just(data);
    }
    if (!data.memberStatus.HasNormalCoupon) {
      return Single.just(data);
    }
    return couponRepo.getCouponPair(couponId).map(DetailPresenter.setCouponPair(data));
  }

  /**
   * Each of these setters returns a mapper that writes into the given Data and returns that same
   * instance, so the whole chain carries one object.
   */
  private static Function<String, Data> setSalePageId(Data data) {
    return salePageId -> {
      data.salePageId = salePageId;
      return data;
    };
  }

  private static Function<List<LocationListDataList>, Data> setExchangeLocations(Data data) {
    return locations -> {
      data.exchangeLocations = locations;
      return data;
    };
  }

  private static Function<Pair<String, String>, Data> setCouponPair(Data data) {
    return pair -> {
      data.couponPair = pair;
      return data;
    };
  }

  public final Data createData(ECouponDetail ecouponDetail,
      ECouponMemberECouponStatusList ecouponMemberECouponStatusList, BigDecimal price,
      RefundECouponExchangePointEnabled refundECouponExchangePointEnabled,
      List<String> ecouponSetShopList)
      throws Exception {
    // The sale page id starts empty, and fetchSalePageId may replace it. enable is taken from the
    // refund flag response.
    return new Data(ecouponDetail, ecouponMemberECouponStatusList, price, "",
        refundECouponExchangePointEnabled.getEnable(), ecouponSetShopList);
  }
}

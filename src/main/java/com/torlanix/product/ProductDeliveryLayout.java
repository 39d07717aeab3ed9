/*
 * Shows a row of small icons for a product's payment profiles inside a container inflated from a
 * layout resource. The constructor inflates the layout and caches the container. setPayProfiles
 * then clears the container and maps each profile's type string through PayType.from to an icon.
 * It skips unmapped types, Wallet profiles without a usable custom icon, and AliPayHK outside the
 * HK market. It adds at most five icons, in list order.
 */
package com.torlanix.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torlanix.R;
import com.torlanix.base.config.MarketType;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.utils.ImageLoader;
import com.torlanix.base.utils.ui.UiUtils;
import com.torlanix.data.enumator.PayType;
import com.torlanix.data.model.salepagev2info.ExtraInfo;
import com.torlanix.data.model.salepagev2info.PayProfileType;
import com.torlanix.wallet.WalletLauncher;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class ProductDeliveryLayout extends LinearLayout {

    /**
     * Context from the constructor, used to create each ImageView and to get the ImageLoader
     * instance for wallet icons.
     */
    public Context context;

    /**
     * Container that receives the icons; it is assigned in initView, so setPayProfiles depends on
     * the constructor having run.
     */
    public LinearLayout deliveryContainer;

    public ProductDeliveryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * A null list returns early and leaves the current icons in place, while an empty list clears
     * the container and adds nothing.
     */
    public void setPayProfiles(ArrayList<PayProfileType> profiles) {
        if (profiles == null) {
            return;
        }

        // Clearing first makes each call replace the previous icons instead of appending to them.
        deliveryContainer.removeAllViews();
        int profileSize = profiles.size();
        int viewCount = 0;
        // viewCount counts only icons actually added, so skipped profiles do not use up the limit;
        // with profiles [Wallet with wallet disabled, ATM, ATM, ATM, ATM, ATM, LinePay], the
        // Wallet is skipped, five ATM icons are added and the loop returns before LinePay.
        final int maxViewToShow = 5;
        if (profileSize > 0) {
            for (int i = 0; i < profileSize; i++) {
                // Returning here ends the method; nothing follows the loop, so this behaves like a
                // break.
                if (viewCount >= maxViewToShow) {
                    return;
                }

                PayProfileType profile = profiles.get(i);
                String type = profile.getPayProfileTypeDef();
                // The view is built before the type is known to be shown; a continue in the switch
                // drops it without adding it.
                ImageView imageView = new ImageView(context);
                // Default icon size is a 19dp square with 4dp left and right margins, converted to
                // pixels with the current display metrics.
                LinearLayout.LayoutParams layoutParams = new LayoutParams(UiUtils.dpToPx(19.0f,
                        getResources().getDisplayMetrics()), UiUtils.dpToPx(19.0f, getResources().getDisplayMetrics()));
                layoutParams.setMargins(UiUtils.dpToPx(4.0f, getResources().getDisplayMetrics()), 0,
                        UiUtils.dpToPx(4.0f, getResources().getDisplayMetrics()), 0);
                imageView.setLayoutParams(layoutParams);
                imageView.setForegroundGravity(Gravity.CENTER);
                switch (PayType.from(type)) {
                    case Wallet:
                        boolean isWalletEnable = WalletLauncher.isEnabled();
                        ExtraInfo extraInfo = profile.getExtraInfo();
                        // The icon is shown only if the wallet is enabled and the profile carries
                        // a non-null, non-empty custom icon URL; otherwise the profile is skipped
                        // and does not count toward the five.
                        if (isWalletEnable && extraInfo != null && extraInfo.getCustomIconUrl() != null && !extraInfo
                                .getCustomIconUrl().isEmpty()) {
                            // Both callback methods ignore the load result, so a failed load still
                            // leaves the view in the row.
                            Callback callback = new Callback() {

                                @Override
                                public void onSuccess() {
                                    // Do nothing
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Do nothing
                                }
                            };
                            // The load is asynchronous, with R.drawable.icon_wallet_error passed
                            // alongside the URL. The view is added and counted right away, before
                            // the image arrives.
                            ImageLoader.getInstance(context)
                                    .loadImage(
                                            extraInfo.getCustomIconUrl(),
                                            imageView,
                                            R.drawable.icon_wallet_error, callback);
                        }
                        else {
                            continue;
                        }
                        break;
                    // All listed card-based types share the same credit card icon.
                    case CreditCardOnce:
                    case CreditCardOnce_Razer:
                    case CheckoutDotCom:
                    case CathayPay:
                    case CreditCardOnceStripe:
                        imageView.setImageResource(R.drawable.icon_delivery_creditcard);
                        break;
                    case SevenEleven:
                        imageView.setImageResource(R.drawable.icon_delivery_711);
                        break;
                    case HiLife:
                        imageView.setImageResource(R.drawable.icon_delivery_hilife);
                        break;
                    case PlusPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_pluspay);
                        break;
                    case Family:
                        imageView.setImageResource(R.drawable.icon_delivery_fami);
                        break;
                    case ATM:
                        imageView.setImageResource(R.drawable.icon_delivery_atm);
                        break;
                    case CashOnDelivery:
                        imageView.setImageResource(R.drawable.icon_delivery_cashondelivery);
                        break;
                    case LinePay:
                        imageView.setImageResource(R.drawable.icon_pay_type_line);
                        break;
                    case PXPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_pxpay);
                        break;
                    case PXPayPlus:
                        imageView.setImageResource(R.drawable.icon_pay_type_pxpayplus);
                        break;
                    case JKOPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_jkopay);
                        break;
                    case UnionPay_EftPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_unionpay);
                        break;
                    case BoCPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_boc);
                        break;
                    case GooglePay:
                        // Google Pay replaces the shared params with a 24dp square that has no
                        // margins, so its icon is larger and has no 4dp side spacing.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                UiUtils.dpToPx(24.0f, getResources().getDisplayMetrics()),
                                UiUtils.dpToPx(24.0f, getResources().getDisplayMetrics())));
                        imageView.setImageResource(R.drawable.icon_pay_type_googlepay);
                        break;
                    case PoyaPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_poya);
                        break;
                    case RazerPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_razer);
                        break;
                    case StoreCredit:
                        imageView.setImageResource(R.drawable.icon_delivery_store_credit);
                        break;
                    case ICashPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_icashpay);
                        break;
                    case GlobalPay:
                        imageView.setImageResource(R.drawable.icon_delivery_ewallet);
                        break;
                    case OpenWallet:
                        imageView.setImageResource(R.drawable.icon_pay_type_openpointwallet);
                        break;
                    case OKmart:
                        imageView.setImageResource(R.drawable.ic_delivery_shipping_ok_mart);
                        break;
                    case WeChatPayHK:
                        imageView.setImageResource(R.drawable.icon_pay_type_wechatpayhk);
                        break;
                    case AliPayHK:
                        // AliPayHK appears only when the configured market resolves to
                        // MarketType.Hk; in any other market it is skipped without counting.
                        if (MarketType.Companion.from(NyConfigV2.INSTANCE.getMarket()) == MarketType.Hk) {
                            imageView.setImageResource(R.drawable.icon_pay_type_alipayhk);
                        }
                        else {
                            continue;
                        }
                        break;
                    case Aftee:
                        imageView.setImageResource(R.drawable.icon_pay_aftee);
                        break;
                    case Atome:
                        imageView.setImageResource(R.drawable.icon_pay_atome);
                        break;
                    case PayMe:
                        imageView.setImageResource(R.drawable.ic_icon_pay_type_payme);
                        break;
                    case EasyWallet:
                        imageView.setImageResource(R.drawable.icon_pay_type_easywallet);
                        break;
                    case CustomOfflinePayment:
                        imageView.setImageResource(R.drawable.ic_custom_offline_payment);
                        break;
                    case FamilyMartOnlinePay:
                        imageView.setImageResource(R.drawable.ic_icon_pay_tpye_fami);
                        break;
                    case OnlineBank:
                        imageView.setImageResource(R.drawable.icon_pay_type_online_bank);
                        break;
                    case Boost:
                        imageView.setImageResource(R.drawable.icon_pay_type_boost);
                        break;
                    case TNG:
                        imageView.setImageResource(R.drawable.icon_pay_type_tng);
                        break;
                    case GrabPay:
                        imageView.setImageResource(R.drawable.icon_pay_type_grabpay);
                        break;
                    default:
                        // Types without a case add no icon and do not count toward the limit.
                        continue;

                }
                // Reached only through a break, so each added view has an icon set or a load in
                // progress.
                deliveryContainer.addView(imageView);
                viewCount++;
            }
        }

    }

    /**
     * Inflating with this as root attaches the layout's views to this LinearLayout, which is what
     * lets findViewById locate the container afterwards.
     */
    public final void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.product_delivery_layout, this);
        deliveryContainer = findViewById(R.id.product_delivery_layout);
    }
}

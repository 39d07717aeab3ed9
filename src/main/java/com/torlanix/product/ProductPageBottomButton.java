/*
 * Product page footer that holds two ViewStub slots and inflates one of them: a general bottom
 * button or an add-to-cart button. The constructor inflates the base layout, and inflateStub
 * decides which button exists. setListeners, bindSalePage and the setters forward only to
 * whichever field is non-null, so calls made before inflateStub have no effect. updateButtonMode
 * turns a sale status and a sold-out action into a mode for the bottom button.
 */
package com.torlanix.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torlanix.R;
import com.torlanix.base.config.SoldOutActionType;
import com.torlanix.data.enumator.SalePageStatus;
import com.torlanix.data.model.salepage.SalePageRegularOrder;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.product.addshoppingcart.ShoppingCartAddShoppingCartBtn;
import com.torlanix.product.data.SalePageListingAdditionalInfo;
import com.torlanix.ui.ProductBottomButton;

import java.util.List;

public class ProductPageBottomButton extends FrameLayout {

    /**
     * Null until inflateStub(false) inflates its stub.
     */
    @Nullable
    public ProductBottomButton bottomButton;

    /**
     * Null until inflateStub(true) inflates its stub.
     */
    @Nullable
    public ShoppingCartAddShoppingCartBtn addShoppingCartButton;


    public ProductPageBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Call once per choice: ViewStub.inflate replaces the stub in the hierarchy, so a second
     * lookup of the same stub id returns null.
     */
    public void inflateStub(boolean isAddShoppingCartButton) {
        if (!isAddShoppingCartButton) {
            ViewStub viewStub = findViewById(R.id.layout_product_bottom_button_stub_bottom_button);
            viewStub.inflate();
            bottomButton = findViewById(R.id.layout_product_bottom_button_stub_bottom_button_bottomButton);
        }
        else {
            ViewStub viewStub = findViewById(R.id.layout_product_bottom_button_stub_add_shopping_cart_button);
            viewStub.inflate();
            addShoppingCartButton = findViewById(R.id.layout_product_bottom_button_stub_bottom_button_add_shoppingcart_button);
        }
    }

    public final void initView() {
        // attachToRoot is true, so the layout's views, including both stubs, become children of
        // this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_product_bottom_button, this, true);
    }

    /**
     * Each listener reaches only its matching button, so call this after inflateStub or the
     * listener is dropped.
     */
    public void setListeners(ProductBottomButton.OnButtonClick onButtonClickListener, ShoppingCartAddShoppingCartBtn.IAddShoppingCartFinishListener onAddShoppingCartListener) {
        if (bottomButton != null) {
            bottomButton.setOnButtonClickListener(onButtonClickListener);
        }
        if (addShoppingCartButton != null) {
            addShoppingCartButton.setOnAddShoppingCartListener(onAddShoppingCartListener);
        }
    }

    /**
     * Both buttons receive the same sale page, regular order period, variation names and tracking
     * info; only the cart button also gets the status change listener.
     */
    public void bindSalePage(SalePageWrapper salePage, @Nullable SalePageRegularOrder mSelectedRegularOrderTimePeriod,
                             @NonNull List<String> selectedVariationNames,
                             @NonNull SalePageListingAdditionalInfo additionalTrackingInfo,
                             @Nullable ShoppingCartAddShoppingCartBtn.IOnStatusChangeListener onCartBtnStatusUpdate) {
        if (bottomButton != null) {
            bottomButton.bindSalePage(salePage, mSelectedRegularOrderTimePeriod, selectedVariationNames, additionalTrackingInfo);
        }
        if (addShoppingCartButton != null) {
            addShoppingCartButton.bindSalePage(salePage, mSelectedRegularOrderTimePeriod, selectedVariationNames, additionalTrackingInfo, onCartBtnStatusUpdate);
        }
    }

    /**
     * Only the bottom button is affected; with the cart button inflated this does nothing, and
     * statuses not handled below leave the mode unchanged.
     */
    public void updateButtonMode(SalePageStatus status, String soldOutAction, boolean backInStockAlert) {
        if (bottomButton != null) {

            // Closed or unlisted pages hide the button with GONE, and no other branch here sets
            // visibility back.
            if (status == SalePageStatus.IsClosed || status == SalePageStatus.UnListing) {
                bottomButton.setVisibility(View.GONE);
            }
            else if (status == SalePageStatus.NoStart) {
                bottomButton.setMode(ProductBottomButton.BottomButtonMode.Not_Start);
            }
            else if (status == SalePageStatus.SoldOut) {

                // soldOutAction is compared case-insensitively against each SoldOutActionType
                // value and must be non-null here. With the BACK_IN_STOCK_ALERT value,
                // backInStockAlert true gives Cancel_Back_In_Stock_Alert and false gives
                // Back_In_Stock_Alert; an unmatched value falls through to Sold_Out.
                if (soldOutAction.equalsIgnoreCase(SoldOutActionType.BACK_IN_STOCK_ALERT.getValue())) {
                    if (backInStockAlert) {
                        bottomButton.setMode(ProductBottomButton.BottomButtonMode.Cancel_Back_In_Stock_Alert);
                    }
                    else {
                        bottomButton.setMode(ProductBottomButton.BottomButtonMode.Back_In_Stock_Alert);
                    }

                }
                else if (soldOutAction.equalsIgnoreCase(SoldOutActionType.NO_RESTOCK.getValue())) {
                    bottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out_No_Restock);
                }
                else if (soldOutAction.equalsIgnoreCase(SoldOutActionType.RESTOCK.getValue())) {
                    bottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out_Restock);
                }
                else {
                    bottomButton.setMode(ProductBottomButton.BottomButtonMode.Sold_Out);
                }

            }
            else if (status == SalePageStatus.UnableToBuy) {
                bottomButton.setMode(ProductBottomButton.BottomButtonMode.UnableToBuy);
            }
            else if (status == SalePageStatus.Normal) {
                // Share2Buy depends on the sale page already bound to the button; before
                // bindSalePage, getSalePage is null and the mode is Normal.
                if (bottomButton.getSalePage() != null && bottomButton.getSalePage().isShareToBuy()) {
                    bottomButton.setMode(ProductBottomButton.BottomButtonMode.Share2Buy);
                }
                else {
                    bottomButton.setMode(ProductBottomButton.BottomButtonMode.Normal);
                }
            }

        }
    }

    /**
     * Forwarded only to the bottom button; the cart button is not affected.
     */
    public void setIsHiddenSalePage(boolean isHiddenSalePage) {
        if (bottomButton != null) {
            bottomButton.setIsHiddenSalePage(isHiddenSalePage);
        }
    }

    /**
     * Forwarded only to the bottom button; the cart button is not affected.
     */
    public void setIsShared(boolean isShared) {
        if (bottomButton != null) {
            bottomButton.setIsShare(isShared);
        }
    }
}

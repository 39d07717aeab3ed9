/*
 * Shows a cart item's promotions as a vertical stack of ActivityItemView rows. showActivities
 * clears old rows and starts a new activities list. It splits the incoming promotions by whether
 * their condition is matched, then passes each group through filterPromotions. filterPromotions
 * appends the promotions worth showing to the shared activities field. Because the matched group
 * is filtered first, matched promotions come before not-yet-matched ones, and each group keeps its
 * input order. One row is then built per kept promotion.
 */
package com.torlanix.module.shoppingcart.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torlanix.base.helper.PromoteHelper;
import com.torlanix.data.model.shoppingcart.v4.SalePagePromotionList;
import com.torlanix.module.shoppingcart.ui.checksalepage.ShoppingCartCheckSalePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivitiesView extends LinearLayout {
    /**
     * Filled only by filterPromotions, and replaced by a new empty list at the start of every
     * showActivities call; it is null until the first such call.
     */
    public ArrayList<SalePagePromotionList> activities;

    public ShoppingCartActivitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    /**
     * Appends rather than replaces, so activities must already exist: showActivities creates it
     * before calling this. Hidden promotions are always dropped. Promotion-engine entries are kept
     * whatever their condition type. Any other entry is kept only if it is one of the four
     * total-quantity or total-price discount kinds (fixed price or rate); anything else is
     * silently dropped.
     */
    public final void filterPromotions(ArrayList<SalePagePromotionList> salePagePromotionLists) {
        for (SalePagePromotionList salePagePromotionList : salePagePromotionLists) {
            String promotionConditionTypeDef = salePagePromotionList.getPromotionConditionTypeDef();
            String promotionConditionDiscountTypeDef = salePagePromotionList.getPromotionConditionDiscountTypeDef();
            if (PromoteHelper.isHiddenPromotion(promotionConditionTypeDef, promotionConditionDiscountTypeDef)) {
                continue;
            }
            if (salePagePromotionList.isPromotionEngine()) {
                this.activities.add(salePagePromotionList);
            } else if (PromoteHelper.isTotalQtyDiscountPrice(salePagePromotionList.getPromotionConditionTypeDef(),
                salePagePromotionList.getPromotionConditionDiscountTypeDef())
                || PromoteHelper.isTotalQtyDiscountRate(promotionConditionTypeDef, promotionConditionDiscountTypeDef)
                || PromoteHelper.isTotalPriceDiscountPrice(promotionConditionTypeDef, promotionConditionDiscountTypeDef)
                || PromoteHelper.isTotalPriceDiscountRate(promotionConditionTypeDef, promotionConditionDiscountTypeDef)) {
                this.activities.add(salePagePromotionList);
            }
        }
    }

    public final void setVerticalOrientation() {
        this.setOrientation(VERTICAL);
    }

    public void showActivities(boolean hasShownCanJoinActivitySalePage,
        List<SalePagePromotionList> salePagePromotionLists,
        ShoppingCartCheckSalePageAdapter.OnItemClickListener onItemClickListener) {
        this.removeAllViews();
        ArrayList<SalePagePromotionList> salePagePromotionListsConditionMatched = new ArrayList<>();
        ArrayList<SalePagePromotionList> salePagePromotionListsConditionNotMatchedYet = new ArrayList<>();
        // A fresh list is needed here because filterPromotions only adds, so rows from a previous
        // call would otherwise be shown again.
        activities = new ArrayList<>();
        for (SalePagePromotionList salePagePromotionList : salePagePromotionLists) {
            if (salePagePromotionList.getIsConditionMatched()) {
                salePagePromotionListsConditionMatched.add(salePagePromotionList);
            } else {
                salePagePromotionListsConditionNotMatchedYet.add(salePagePromotionList);
            }
        }
        // Order matters: e.g. inputs [B unmatched, A matched] come out as rows [A, B].
        filterPromotions(salePagePromotionListsConditionMatched);
        filterPromotions(salePagePromotionListsConditionNotMatchedYet);
        // Every row gets the same flag and click listener; only the promotion differs.
        for (SalePagePromotionList activity : activities) {
            ActivityItemView v = new ActivityItemView(getContext());
            v.setup(hasShownCanJoinActivitySalePage, activity, onItemClickListener);
            addView(v);
        }
    }
}

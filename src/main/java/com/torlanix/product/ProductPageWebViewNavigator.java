/*
 * Callback contract for two product page actions: navigating to a URL and showing a spec chart
 * built from SpecChartViewData.
 */
package com.torlanix.product;

import androidx.annotation.NonNull;

import com.torlanix.product.data.SpecChartViewData;

public interface ProductPageWebViewNavigator {

    void navigateToUrl(@NonNull String url);

    void showSpecChart(@NonNull SpecChartViewData specChartViewData);
}

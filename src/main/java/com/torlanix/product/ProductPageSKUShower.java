/*
 * Callback contract through which product page code asks for the SKU selector to be shown.
 */
package com.torlanix.product;

public interface ProductPageSKUShower {

    void showSkuSelector();
}

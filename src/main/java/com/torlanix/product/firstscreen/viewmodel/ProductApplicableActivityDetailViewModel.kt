/*
 * Wraps one ProductApplicableActivityDetailModel as a list item;
 * ProductApplicableActivityDetailViewHolder reads its title through getDetail.
 */
package com.torlanix.product.firstscreen.viewmodel

import com.torlanix.product.IProduct
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel

/** The row of one applicable promotion. */
class ProductApplicableActivityDetailViewModel(private val detail: ProductApplicableActivityDetailModel) : IProduct {
    fun getDetail() = detail
}

/*
 * Binds two text-only rows of the product screen from their models: a bold header and a bulleted
 * line.
 */
package com.torlanix.product.viewholder

import android.view.View
import android.widget.TextView
import com.torlanix.base.views.multiadapter.MultiViewHolder
import com.torlanix.product.model.ProductDottedTextModel
import com.torlanix.product.model.ProductSimpleBoldHeaderModel

/**
 * Expects itemView itself to be the TextView; any other root view fails the cast in bind.
 */
class ProductSimpleBoldHeaderViewHolder(itemView: View) : MultiViewHolder<ProductSimpleBoldHeaderModel>(itemView) {
    override fun bind(item: ProductSimpleBoldHeaderModel) {
        (itemView as TextView).text = item.text
    }
}

class ProductDottedTextViewHolder(itemView: View) : MultiViewHolder<ProductDottedTextModel>(itemView) {
    /**
     * Prefixes a bullet and a space to the text, so "Cotton" shows as "• Cotton".
     */
    override fun bind(item: ProductDottedTextModel) {
        (itemView as TextView).text = "\u2022 " + item.text
    }
}

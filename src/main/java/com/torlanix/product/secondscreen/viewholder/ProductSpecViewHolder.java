/*
 * Binds a ProductSpecModel by filling the item's LinearLayout with one inflated table row per
 * property, each showing a title and the property's contents joined into one string.
 */
package com.torlanix.product.secondscreen.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.views.multiadapter.MultiViewHolder;
import com.torlanix.data.bffmodel.salepage.NotKeyProperty;
import com.torlanix.product.secondscreen.model.ProductSpecModel;

public class ProductSpecViewHolder extends MultiViewHolder<ProductSpecModel> {
    public LinearLayout container;

    public ProductSpecViewHolder(View itemView) {
        super(itemView);
        // The cast requires the item view itself to be a LinearLayout.
        container = (LinearLayout) itemView;
    }

    @Override
    public void bind(ProductSpecModel item) {
        // Clearing first keeps a recycled holder from showing rows left over from a previous item.
        container.removeAllViews();
        StringBuilder contentBuilder = new StringBuilder();
        for (NotKeyProperty notKeyProperty : item.properties()) {
            View tableRowView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.product_salepage_product_spec_tablerow, container, false);

            ((TextView) tableRowView.findViewById(R.id.product_salepage_product_spec_title)).setText(notKeyProperty.title());

            // Contents are joined with no separator, so ["A", "B"] shows as AB.
            for (String content : notKeyProperty.contents()) {
                contentBuilder.append(content);
            }
            ((TextView) tableRowView.findViewById(R.id.product_salepage_product_spec_content)).setText(contentBuilder.toString());

            // The builder is reused across rows, so it must be emptied here or the next row would
            // begin with this row's text.
            contentBuilder.delete(0, contentBuilder.length());

            container.addView(tableRowView);
        }
    }
}

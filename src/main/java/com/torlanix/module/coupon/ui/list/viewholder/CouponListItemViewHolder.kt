package com.torlanix.module.coupon.ui.list.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the coupon lists. */
open class CouponListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

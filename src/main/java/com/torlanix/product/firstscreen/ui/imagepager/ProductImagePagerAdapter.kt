/*
 * Shows each OverlapImage as a full-size, centre-cropped ImageView page of a RecyclerView adapter.
 * On each bind the old drawable is cleared, and the image is loaded only when the product isn't
 * restricted or the RestrictedProduct status LiveData currently holds true; otherwise only the
 * view's background shows. A tap passes the whole image list and the page's current position to
 * the listener.
 */
package com.torlanix.product.firstscreen.ui.imagepager

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.torlanix.base.utils.ImageLoader
import com.torlanix.base.views.overlapimage.OverlapImage
import com.torlanix.product.RestrictedProduct

/**
 * The images of the product page's pager; a tap gives all images and the tapped one's position. A restricted
 * product's images stay grey until the visitor confirmed their age.
 */
class ProductImagePagerAdapter(
    private val images: List<OverlapImage>,
    private val listener: OnPagerImageClickListener?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface OnPagerImageClickListener {
        fun onPagerImageClick(images: List<OverlapImage>, position: Int)
    }

    /**
     * Read only when a page binds, so it must be set before the pages bind; pages already bound
     * keep their state until they are bound again.
     */
    var isRestricted = false

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(0xFFEEEEEE.toInt())
        }
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = holder.itemView as ImageView
        image.contentDescription = images[position].getUrl()
        // Clearing first stops a recycled view from showing the previous page's image, including
        // when the load below is skipped.
        image.setImageDrawable(null)
        if (!isRestricted || RestrictedProduct.getStatusLiveData().value == true) {
            ImageLoader.getInstance(image.context).displayImage("https:" + images[position].getUrl(), image)
        }
        // bindingAdapterPosition is read at tap time rather than captured at bind, so the reported
        // index follows the item if it has moved since.
        image.setOnClickListener { listener?.onPagerImageClick(images, holder.bindingAdapterPosition) }
    }
}

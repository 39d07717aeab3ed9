/*
 * Shows each address in urls as one full-size ImageView page of a ViewPager. The view that
 * instantiateItem builds is also the page key it returns, so isViewFromObject compares by identity
 * and destroyItem removes that same view.
 */
package truba.touchgallery

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.torlanix.base.utils.ImageLoader

/** A pager of pictures by their addresses ([urls]), each fitted to the screen; a tap on one goes to [onClick]. */
class NineyiUrlPagerAdapter(private val context: Context, private val urls: List<String>, private val onClick: View.OnClickListener) : PagerAdapter() {
    override fun getCount(): Int = urls.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnClickListener(onClick)
        ImageLoader.getInstance(context).displayImage(urls[position], this)
        // PagerAdapter leaves adding the page to the container to instantiateItem, so a view not
        // added here would never be shown.
        container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}

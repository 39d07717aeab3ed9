package com.torlanix.category.sub

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.torlanix.base.views.custom.ScrimView

/** A sub-category of the list's category. */
class SubCategoryWrapper(val categoryId: Int, val categoryName: String?)

/** The sub-category bar: the sub-categories' names in [rowCount] rows; a tap gives the category's id. */
abstract class AbsSubCategoryCollapseView(context: Context, private val rowCount: Int) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    fun setCategories(categories: List<SubCategoryWrapper>, onClick: (Int) -> Unit) {
        removeAllViews()
        val rows = List(rowCount) { LinearLayout(context).also(::addView) }
        val padding = (8 * resources.displayMetrics.density).toInt()
        categories.forEachIndexed { i, category ->
            rows[i % rowCount].addView(TextView(context).apply {
                text = category.categoryName
                setPadding(padding, padding, padding, padding)
                setOnClickListener { onClick(category.categoryId) }
            })
        }
    }
}

class SubCategoryCollapseView(context: Context) : AbsSubCategoryCollapseView(context, 1)

class SubCategoryCollapseViewTwoLine(context: Context) : AbsSubCategoryCollapseView(context, 2)

/**
 * Puts [collapseView] into [container] and fills it from the bound sub-categories; the bar shows only while
 * there are some. [scrim] stays hidden under the bar; [displayScale] scales its text, [isExpanded] shows it open.
 */
class SubCategoryViewController(
    private val container: LinearLayout,
    private val scrim: ScrimView,
    private val collapseView: AbsSubCategoryCollapseView,
    displayScale: Float,
    isExpanded: Boolean,
) {
    private var onVisibilityChanged: ((Boolean) -> Unit)? = null
    private var onCategoryClick: ((Int) -> Unit)? = null

    init {
        container.removeAllViews()
        container.addView(collapseView)
        if (displayScale > 0f) collapseView.scaleX = displayScale
        scrim.visibility = if (isExpanded) View.VISIBLE else View.GONE
    }

    fun bind(categories: LiveData<List<SubCategoryWrapper>>, owner: LifecycleOwner) {
        categories.observe(owner) { list ->
            collapseView.setCategories(list) { id -> onCategoryClick?.invoke(id) }
            container.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
            onVisibilityChanged?.invoke(list.isNotEmpty())
        }
    }

    fun setOnVisibilityChangedListener(listener: (Boolean) -> Unit) {
        onVisibilityChanged = listener
    }

    fun setOnCategoryClickListener(listener: (Int) -> Unit) {
        onCategoryClick = listener
    }
}

package com.torlanix.category.navbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.R

/** A category beside the one shown. */
class CategoryDisplay(val categoryId: Int, val name: String)

/** The bar over a list with the category's name; a tap opens the category tree at the category shown. */
class CategoryNavBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val nameView = TextView(context).also { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
    private val treeButton = TextView(context).apply { setText(R.string.salepage_category_tree) }.also { addView(it) }
    private var selectedId = 0

    fun setCategoryName(name: String) {
        nameView.text = name
    }

    fun setCategories(categories: List<CategoryDisplay>, selectedId: Int) {
        this.selectedId = selectedId
        categories.firstOrNull { it.categoryId == selectedId }?.let { nameView.text = it.name }
    }

    fun setOnShowCategoryTreeListener(listener: (Int) -> Unit) {
        treeButton.setOnClickListener { listener(selectedId) }
    }
}

package com.torlanix.categorytree

import androidx.lifecycle.ViewModel
import com.torlanix.categorytree.multilayer.CategoryTreeItem
import com.torlanix.data.model.category.Category

/** The categories the activity's category sheet offers (a page sets them, the sheet reads them). */
class CategoryTreeBottomSheetViewModel : ViewModel() {
    /** The categories under a root, or null before a page set them. */
    var tree: CategoryTreeItem? = null
        private set

    fun setCategories(categories: List<Category>) {
        tree = CategoryTreeItem(0, "", -1, categories.map(::toCategoryTreeItem))
    }

    companion object {
        fun toCategoryTreeItem(category: Category) = CategoryTreeItem(category.Id, category.Name, 0, emptyList(), category.Count)
    }
}

/*
 * Walks the category tree depth first and lays each category out as one row of a flat vertical
 * list, so every category sits directly above its own descendants. The root item is never shown,
 * only its children and everything below them. Rows are built once, in onCreateView. A tap goes to
 * whatever listener is set at that moment.
 */
package com.torlanix.categorytree

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanix.categorytree.multilayer.CategoryTreeItem

/**
 * The shop's category tree (argument "key.category.tree", else the activity's [CategoryTreeBottomSheetViewModel]),
 * indented by level, the category shown ("key.category.tree.selected.id") marked; a tap picks a category and closes
 * the sheet.
 */
class CategoryTreeBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Lives only in this instance and is not put in the arguments, so a sheet the system recreates
     * has no listener until it is set again.
     */
    private var listener: ((CategoryTreeItem) -> Unit)? = null

    fun setOnCategorySelectedListener(listener: (CategoryTreeItem) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val args = requireArguments()
        // Bundle.getInt gives 0 when the key is absent, so without a selected id only a category
        // whose id is 0 is marked.
        val selectedId = args.getInt("key.category.tree.selected.id")
        val density = resources.displayMetrics.density
        // Recursive, parent first: each call adds the item's row and then its children's, one
        // nesting level per tree level.
        fun add(item: CategoryTreeItem) {
            list.addView(TextView(inflater.context).apply {
                text = item.name
                isSelected = item.categoryId == selectedId
                // The left padding grows 16dp per level: level 0 gets 16dp and level 2 gets 48dp,
                // which is 96px at density 2. Top and bottom get 12dp each.
                setPadding(((16 + 16 * item.level) * density).toInt(), (12 * density).toInt(), 0, (12 * density).toInt())
                setOnClickListener {
                    // With no listener set, a tap only closes the sheet.
                    listener?.invoke(item)
                    dismiss()
                }
            })
            item.children.forEach(::add)
        }
        (BundleCompat.getParcelable(args, "key.category.tree", CategoryTreeItem::class.java) ?: activityViewModels<CategoryTreeBottomSheetViewModel>().value.tree)
            ?.children?.forEach(::add)
        // The list has no scroll container of its own, so every row is laid out at once.
        return list
    }
}

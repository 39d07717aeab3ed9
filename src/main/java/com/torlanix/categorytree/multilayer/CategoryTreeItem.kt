package com.torlanix.categorytree.multilayer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A category of the category tree with its [level] (0 at the top), its [children] and how many products it holds ([count]). */
@Parcelize
data class CategoryTreeItem(val categoryId: Int, val name: String, val level: Int, val children: List<CategoryTreeItem>, val count: Int = 0) : Parcelable

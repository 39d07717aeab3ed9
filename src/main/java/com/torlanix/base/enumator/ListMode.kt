package com.torlanix.base.enumator

/** A list's card layout as arguments and the server name it: large cards, a two-column grid or rows. */
enum class ListMode {
    LARGE, GRID, LIST;

    companion object {
        /** The mode of a server name ("Large", "Grid", "List"); grid for any other. */
        @JvmStatic
        fun getListMode(name: String): ListMode = entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: GRID
    }
}

/** An order of a list: its server sort name and its label. */
interface IOrderByEnum {
    fun getOrderType(): String

    fun getResourceId(): Int
}

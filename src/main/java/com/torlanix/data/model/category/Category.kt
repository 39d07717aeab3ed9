package com.torlanix.data.model.category

/** A top category of the shop with how many of a list's products it holds ([Count]); [Id] 0 stands for all. */
class Category(val Id: Int, val Name: String, val Count: Int)

package com.torlanix.data.bffmodel.shopcategory

/** A sale page of a list: its id, title and price, and whether it is restricted (age-restricted goods). */
class SalePage(val salePageId: Int, val title: String, val price: Double, val isRestricted: Boolean)

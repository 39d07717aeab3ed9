package com.torlanix.data.enumator

/** The state of a sale page, as its statusDef names it. */
enum class SalePageStatus { Normal, NoStart, SoldOut, UnableToBuy, IsClosed, UnListing }

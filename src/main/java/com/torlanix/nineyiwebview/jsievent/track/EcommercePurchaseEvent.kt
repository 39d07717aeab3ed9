package com.torlanix.nineyiwebview.jsievent.track

/** A purchase a web page reports: its order and amount. */
data class EcommercePurchaseEvent(val transactionId: String?, val value: Double?, val currency: String?)

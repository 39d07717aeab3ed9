package com.torlanix.product.sku.repo

/** What the SKU selector's confirm does: add to the cart, or add and go to checkout. */
enum class SkuConfirmBehavior { AddToCart, Checkout }

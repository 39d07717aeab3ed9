package com.torlanix.product.model

import com.torlanix.product.IProduct

/** A bold section header ("Features"). */
class ProductSimpleBoldHeaderModel(val text: String) : IProduct

/** One feature line, drawn with a dot. */
class ProductDottedTextModel(val text: String) : IProduct

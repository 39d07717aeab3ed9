/*
 * Final class with no members; it declares only the type.
 */
package com.torlanix.product;

public final class ProductHolderD {
}

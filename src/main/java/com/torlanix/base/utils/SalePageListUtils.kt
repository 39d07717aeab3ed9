package com.torlanix.base.utils

import android.content.Context
import android.os.Parcelable
import android.widget.Toast
import com.torlanix.R
import kotlinx.parcelize.Parcelize

/** Whose category a list shows. */
enum class CategoryType { Shop }

/** A list's product filter: the product tag it keeps (null: all). */
@Parcelize
data class SalePageProductFilterArgument(val tag: String? = null) : Parcelable

object MsgUtils {
    /** Tells the user that a request failed, with its error code. */
    fun showErrorMessage(context: Context?, errorCode: String) {
        context ?: return
        Toast.makeText(context, context.getString(R.string.salepage_error_message, errorCode), Toast.LENGTH_SHORT).show()
    }
}

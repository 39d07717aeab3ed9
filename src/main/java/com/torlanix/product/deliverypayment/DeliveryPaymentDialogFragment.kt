package com.torlanix.product.deliverypayment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.torlanix.R
import com.torlanix.data.enumator.PayType
import com.torlanix.data.model.salepagev2info.SalePageWrapper

/** The sale page's delivery and payment methods, listed in full (the first screen's row shows at most five icons). */
class DeliveryPaymentDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val salePage = requireArguments().getSerializable(ARG_SALE_PAGE) as SalePageWrapper
        val lines = salePage.payProfileTypeList.map { PayType.from(it.getPayProfileTypeDef()).name } +
            listOfNotNull(salePage.freeShippingTag)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.product_delivery_payment_title)
            .setItems(lines.toTypedArray(), null)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    companion object {
        private const val ARG_SALE_PAGE = "salePage"

        fun newInstance(salePage: SalePageWrapper) = DeliveryPaymentDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_SALE_PAGE, salePage) }
        }
    }
}

/** Questions about a sale page's delivery. */
object SalePageWrapperUtils {
    /** A virtual product (a ticket, a gift card) is delivered without shipping: its major item names its kind. */
    fun isVirtualProduct(salePage: SalePageWrapper): Boolean = !salePage.majorList.firstOrNull()?.VirtualProductDisplayTypeDef.isNullOrEmpty()
}

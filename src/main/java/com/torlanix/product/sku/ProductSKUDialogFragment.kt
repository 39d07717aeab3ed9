/*
 * Builds the SKU picker as an AlertDialog whose views are made in code, all from the arguments
 * that newInstance puts in a Bundle. onCreateDialog reads the sale page and fills a RadioGroup
 * whose button ids are the SKU ids. It wires the confirm button only after the dialog shows, so a
 * tap leaves the dialog open until the work ends. Confirm then goes either to the back-in-stock
 * helper or to addToCart. addToCart runs the server add in the activity's lifecycle scope and
 * dismisses the dialog only on success. The quantity field is shared between the +/- buttons and
 * that add.
 */
package com.torlanix.product.sku

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.torlanix.R
import com.torlanix.analytics.AnalyticsManager
import com.torlanix.backinstockalert.dialog.BackInStockHelper
import com.torlanix.base.helper.ShoppingCartCountHelper
import com.torlanix.base.router.ShoppingCartNavigator
import com.torlanix.data.enumator.SalePageStatus
import com.torlanix.data.model.salepage.SalePageRegularOrder
import com.torlanix.data.model.salepagev2info.SalePageWrapper
import com.torlanix.product.addToCart
import com.torlanix.product.data.SpecChartData
import com.torlanix.product.sku.repo.SkuConfirmBehavior
import com.torlanix.ui.AddShoppingCartMode
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.launch

/**
 * The SKU selector: pick a SKU and a quantity, then add them to the cart on the server ([SkuConfirmBehavior.AddToCart],
 * the cart count follows) or add and go to checkout ([SkuConfirmBehavior.Checkout]). On a sold-out page the
 * picked SKU gets a back-in-stock alert instead. Sold-out SKUs can't be picked for the cart.
 */
class ProductSKUDialogFragment : DialogFragment() {
    /**
     * Deserialises the page out of the arguments on every read, so onCreateDialog reads it once
     * into a local.
     */
    private val salePage get() = requireArguments().getSerializable(ARG_SALE_PAGE) as SalePageWrapper
    /**
     * The count sent with the add. It starts at 1, is changed only by the +/- buttons, and lives
     * in this field rather than in any view.
     */
    private var quantity = 1

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val page = salePage
        // Sold-out is decided from the page status alone and switches the whole dialog to alert
        // mode: every SKU can be picked, the quantity row is hidden and confirm sets an alert.
        val isSoldOut = page.statusDef == SalePageStatus.SoldOut.name
        val behavior = requireArguments().getSerializable(ARG_BEHAVIOR) as SkuConfirmBehavior
        val skus = page.skuPropertySetList.orEmpty()
        // The preselection below treats a stored 0 as none, because newInstance writes 0 for null.
        // It then falls back to the first pickable SKU, and with no such SKU nothing is checked.
        val skuGroup = RadioGroup(context).apply { id = R.id.product_sku_dialog_skus }
        skus.forEach { sku ->
            skuGroup.addView(RadioButton(context).apply {
                // The SKU id doubles as the view id, so checkedRadioButtonId gives the SKU id back
                // directly.
                id = sku.SaleProductSKUId
                // SKUs without property names are labelled with the page title.
                text = sku.PropertyNameSet ?: page.title
                isEnabled = isSoldOut || sku.SellingQty > 0
            })
        }
        (requireArguments().getInt(ARG_PRESELECTED_SKU, 0).takeIf { it != 0 } ?: skus.firstOrNull { isSoldOut || it.SellingQty > 0 }?.SaleProductSKUId)
            ?.let { skuGroup.check(it) }
        val quantityText = TextView(context).apply { id = R.id.product_sku_dialog_quantity; text = quantity.toString() }
        fun quantityButton(label: String, change: Int) = Button(context).apply {
            text = label
            setOnClickListener {
                // Stock of the checked SKU; with nothing checked, the cap falls back to 1.
                val stock = skus.firstOrNull { it.SaleProductSKUId == skuGroup.checkedRadioButtonId }?.SellingQty ?: 1
                // Clamped to 1..stock, and a stock of 0 still allows 1. For example, quantity 3
                // with stock 2 and '+' gives 4, which is clamped to 2.
                quantity = (quantity + change).coerceIn(1, stock.coerceAtLeast(1))
                quantityText.text = quantity.toString()
            }
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
            addView(skuGroup)
            if (!isSoldOut) {
                addView(LinearLayout(context).apply {
                    addView(quantityButton("-", -1).apply { id = R.id.product_sku_dialog_minus })
                    addView(quantityText)
                    addView(quantityButton("+", 1).apply { id = R.id.product_sku_dialog_plus })
                })
            }
            val specChart = requireArguments().getParcelable<SpecChartData>(ARG_SPEC_CHART)
            // The chart row shows when the chart has content or an image. A tap opens the image
            // URL first, else the content, as a web page.
            if (specChart?.content != null || specChart?.imageUrl != null) {
                addView(TextView(context).apply {
                    text = specChart.title ?: getString(R.string.product_spec_chart)
                    setOnClickListener { (specChart.imageUrl ?: specChart.content)?.let { ActivityNavUtils.navigateToWeb(context, it) } }
                })
            }
        }
        // Sold-out wins over the behavior for the confirm label.
        val confirm = when {
            isSoldOut -> R.string.product_button_back_in_stock_alert
            behavior == SkuConfirmBehavior.Checkout -> R.string.product_sku_checkout
            else -> R.string.product_button_add_to_cart
        }
        return AlertDialog.Builder(context)
            .setTitle(page.title)
            .setView(content)
            .setPositiveButton(confirm, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply {
                // The positive button exists only once the dialog shows. Its listener is replaced
                // here so a tap does not dismiss the dialog by default, which lets a failed add
                // keep it open.
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                        // checkedRadioButtonId is -1 when nothing is checked, and the tap then
                        // does nothing.
                        val skuId = skuGroup.checkedRadioButtonId.takeIf { it > 0 } ?: return@setOnClickListener
                        if (isSoldOut) setBackInStockAlert(page, skuId) else addToCart(page, skuId, behavior)
                    }
                }
            }
    }

    /**
     * The helper's callback dismisses the dialog once the alert is set.
     */
    private fun setBackInStockAlert(page: SalePageWrapper, skuId: Int) {
        BackInStockHelper(requireActivity()).addBackInStockAlert(page.salePageId.toString(), skuId.toString()) { dismiss() }
    }

    private fun addToCart(page: SalePageWrapper, skuId: Int, behavior: SkuConfirmBehavior) {
        val activity = requireActivity()
        // Optional: with no mode, the add is sent without analytics.
        val mode = requireArguments().getSerializable(ARG_MODE) as? AddShoppingCartMode
        // Runs in the activity's scope rather than the fragment's, so the add and its follow-ups
        // outlive the dialog being dismissed.
        activity.lifecycleScope.launch {
            // Resolves to the imported top-level suspend addToCart taking three Ints, not to this
            // method. Any exception it throws becomes a failed result.
            val result = runCatching { addToCart(page.salePageId, skuId, quantity) }
            if (result.isFailure) {
                Toast.makeText(activity, R.string.product_add_to_cart_failed, Toast.LENGTH_SHORT).show()
                // On failure the dialog stays open for another try.
                return@launch
            }
            mode?.let { AnalyticsManager.getInstance().sendGaEvent(it.getGaCategory(activity), it.getGaAction(activity), page.salePageId.toString()) }
            // Updates the cart count once the server has taken the add.
            ShoppingCartCountHelper.refreshCount(null)
            Toast.makeText(activity, R.string.product_added_to_cart, Toast.LENGTH_SHORT).show()
            if (behavior == SkuConfirmBehavior.Checkout) {
                // Checkout opens the cart only after the add has succeeded.
                ShoppingCartNavigator(activity).open()
            }
            // Allows state loss because the add may finish after the activity has saved its state.
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val ARG_SALE_PAGE = "salePage"
        private const val ARG_MODE = "mode"
        private const val ARG_BEHAVIOR = "behavior"
        private const val ARG_PRESELECTED_SKU = "preselectedSkuId"
        private const val ARG_SPEC_CHART = "specChart"

        /**
         * The selector of [salePage]: [mode] files the analytics of the add; [preselectedSkuId] is picked first
         * (else the first SKU in stock); [specChartData] is linked under the SKUs.
         */
        @JvmStatic
        fun newInstance(
            salePage: SalePageWrapper,
            regularOrder: SalePageRegularOrder?,
            mode: AddShoppingCartMode,
            behavior: SkuConfirmBehavior,
            preselectedSkuId: Int?,
            specChartData: SpecChartData?,
            memberCollectionIds: List<String>,
        ): ProductSKUDialogFragment = ProductSKUDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_SALE_PAGE, salePage)
                putSerializable(ARG_MODE, mode)
                putSerializable(ARG_BEHAVIOR, behavior)
                // A null preselectedSkuId is stored as 0, which onCreateDialog reads as no
                // preselection.
                putInt(ARG_PRESELECTED_SKU, preselectedSkuId ?: 0)
                putParcelable(ARG_SPEC_CHART, specChartData)
            }
        }
    }
}

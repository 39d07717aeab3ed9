package com.torlanix.backinstockalert.dialog

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.torlanix.R
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.LoginStatusHelper
import com.torlanix.product.ProductApiService
import com.torlanix.settings.NySetting
import com.torlanix.utils.ActivityNavUtils
import kotlinx.coroutines.launch

/**
 * Sets and cancels the member's back-in-stock alerts of a SKU on the server, and says so in a toast; a visitor
 * who is not logged in is sent to login instead.
 */
class BackInStockHelper(private val context: Context) {
    private var salePageTitle: String? = null

    /** The sale page the cancelling toast names (the add path sets none: its toast names no page). */
    fun setSalePageInfo(shopCategoryId: Int?, price: Double?, title: String?) {
        salePageTitle = title
    }

    fun addBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) =
        send(salePageId, skuId, R.string.back_in_stock_alert_set, onDone) { api, body -> api.addBackInStockAlert(NyConfigV2.getShopId(), body) }

    fun cancelBackInStockAlert(salePageId: String, skuId: String, onDone: () -> Unit) =
        send(salePageId, skuId, R.string.back_in_stock_alert_cancelled, onDone) { api, body -> api.cancelBackInStockAlert(NyConfigV2.getShopId(), body) }

    private fun send(salePageId: String, skuId: String, doneText: Int, onDone: () -> Unit, call: suspend (ProductApiService, JsonObject) -> JsonObject) {
        if (!LoginStatusHelper.isLogin()) {
            Toast.makeText(context, R.string.back_in_stock_alert_login, Toast.LENGTH_SHORT).show()
            ActivityNavUtils.toLoginPage(null, null, false).navigate(context)
            return
        }
        val body = JsonObject().apply {
            addProperty("MemberCode", NySetting(context).getMemberCode())
            addProperty("SalePageId", salePageId)
            addProperty("SkuId", skuId)
        }
        (context as LifecycleOwner).lifecycleScope.launch {
            val ok = runCatching { call(ProductApiService.create(), body) }.isSuccess
            Toast.makeText(context, if (ok) context.getString(doneText, salePageTitle.orEmpty()) else context.getString(R.string.product_request_failed), Toast.LENGTH_SHORT).show()
            onDone()
        }
    }
}

package com.torlanix.thirdpartyrecommend.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torlanix.category.productcardcomponent.ProductCardEntity
import com.torlanix.thirdpartyrecommend.RecommendProductType

/** How a recommendation block looks: its title, paddings in dp and the notice of where the products come from. */
data class RecommendCustomUISetting(
    val titleText: String,
    val horizontalPadding: Int = 0,
    val itemSpacing: Int = 0,
    val copyRight: CopyRight? = null,
) {
    data class CopyRight(val authorizedSrc: String?)
}

/** Recommended products under their title (a spinner while [isLoading]); [productType] the card layout. */
@Composable
fun RecommendProductLayout(
    isLoading: Boolean,
    productList: List<ProductCardEntity>,
    customUISetting: RecommendCustomUISetting,
    bannerUrl: String?,
    productType: RecommendProductType,
) {
    Column(
        modifier = Modifier.padding(horizontal = customUISetting.horizontalPadding.dp),
        verticalArrangement = Arrangement.spacedBy(customUISetting.itemSpacing.dp),
    ) {
        if (isLoading) {
            CircularProgressIndicator()
            return@Column
        }
        Text(customUISetting.titleText)
        bannerUrl?.let { Text(it) }
        productList.forEach { Text(if (productType == RecommendProductType.Grid) it.title else "- " + it.title) }
        customUISetting.copyRight?.authorizedSrc?.let { Text(it) }
    }
}

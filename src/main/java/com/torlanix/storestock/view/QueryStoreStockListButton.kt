/*
 * Draws a full-width store stock query button inside a raised Surface, colored from the
 * ComposeCmsColor in the current composition, and passes each tap to the caller's onClick.
 */
package com.torlanix.storestock.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torlanix.R
import com.torlanix.base.compose.ComposeCmsColor

@Composable
fun QueryStoreStockListButton(
    enabled: Boolean,
    onClick: () -> Unit,
) {
  val cmsColor = ComposeCmsColor.current
  // The shadow comes only from this 10dp Surface, because the Button's default and pressed
  // elevations are both 0dp, so pressing does not change it.
  Surface(elevation = 10.dp) {
    // Padding comes before height in the chain, so the 12dp margin lies outside the 44dp button.
    // Corners are square when enabled and rounded by 2dp when disabled.
    Button(
        onClick = { onClick() },
        content = { Text(stringResource(R.string.store_stock_query_button)) },
        enabled = enabled,
        modifier = Modifier
            .padding(12.dp)
            .height(44.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(if (enabled) 0.dp else 2.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = cmsColor.buttonBackgroundColor(),
            contentColor = cmsColor.buttonContentColor()
        ),
        elevation = ButtonDefaults.elevation(defaultElevation = 0.dp, pressedElevation = 0.dp)
    )
  }
}

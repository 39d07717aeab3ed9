/*
 * Builds a Material top app bar for DC page screens from a title and three callbacks. Each control
 * is a white-text button made by BarButton. Back sits in the navigation slot, and menu then share
 * sit among the actions.
 */
package com.torlanix.web.nywebview.quasatra

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.torlanix.R

/** The app bar of a DC page screen: back, the page's [title], the navigation page (side bar) and share. */
@Composable
fun DcTopAppBar(title: String, onBack: () -> Unit, onNavigation: () -> Unit, onShare: () -> Unit) {
    // The title stays on one line and ends in an ellipsis when it is too long for the space the
    // buttons leave.
    TopAppBar(
        title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { BarButton(R.string.dc_back, onBack) },
        actions = {
            BarButton(R.string.dc_menu, onNavigation)
            BarButton(R.string.dc_share, onShare)
        },
    )
}

@Composable
private fun BarButton(label: Int, onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(label), color = Color.White) }
}

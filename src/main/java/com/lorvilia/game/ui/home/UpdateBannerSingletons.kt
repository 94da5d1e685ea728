/*
 * Holds the update banner's fixed content lambdas in one object, so each composable gets a single
 * reused instance.
 */
package com.lorvilia.game.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object UpdateBannerSingletons {
    val updateBannerTextButtonContent: @Composable RowScope.() -> Unit = {
        Text("به‌روزرسانی")
    }
    val updateRequiredText: @Composable () -> Unit = {
        Text("به‌روزرسانی لازم است")
    }
    /**
     * The white tint is fixed, so it does not follow the theme; "بستن" is what accessibility
     * services announce for the icon.
     */
    val closeIconContent: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "بستن", tint = Color.White)
    }
}

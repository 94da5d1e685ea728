/*
 * Holds fixed button-label composables as shared singletons, so each label lambda is built once
 * and reused on every recomposition.
 */
package com.lorvilia.game.ui.insights

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("PropertyName", "unused")
object ComposableSingletonsAnalysisScreen {

    /**
     * The RowScope receiver matches the content slot type of Material 3 buttons, so each lambda
     * can be passed straight in as button content.
     */
    @JvmField
    val lambda_okButton: @Composable RowScope.() -> Unit = @Composable {
        Text("باشه")
    }

    @JvmField
    val lambda_yesButton: @Composable RowScope.() -> Unit = @Composable {
        Text("بله، آماده کنید")
    }

    @JvmField
    val lambda_noButton: @Composable RowScope.() -> Unit = @Composable {
        Text("نه")
    }
}

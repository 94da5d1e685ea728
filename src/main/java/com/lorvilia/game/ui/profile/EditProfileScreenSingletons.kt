/*
 * Holds one row-scoped composable lambda, built once as an object val and shared by every caller.
 */
package com.lorvilia.game.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button label of the edit profile screen
object EditProfileScreenSingletons {

    /**
     * Its literal starts with a UTF-16 surrogate pair, which is shown as a single character.
     */
    internal val `lambda$_1096400612`: @Composable RowScope.() -> Unit = {
        Text("\ud83c\udf93 \u062a\u063a\u06cc\u06cc\u0631 \u067e\u0627\u06cc\u0647 \u062a\u062d\u0635\u06cc\u0644\u06cc")
    }
}

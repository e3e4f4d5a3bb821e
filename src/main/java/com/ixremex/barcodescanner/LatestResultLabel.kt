/*
 * Renders a scan action as a text label inside a Compose row by resolving the action's string
 * resource during composition.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class LatestResultLabel(private val action: ScanAction) {
    @Composable
    fun RowScope.Content() {
        Text(stringResource(action.labelResource()))
    }
}

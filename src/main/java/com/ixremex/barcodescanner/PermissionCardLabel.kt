/*
 * Shows the given string verbatim as a Text inside a Compose row, with no resource lookup.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class PermissionCardLabel(private val action: String) {
    @Composable
    fun RowScope.Content() {
        Text(action)
    }
}

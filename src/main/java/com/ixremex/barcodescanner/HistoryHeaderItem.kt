/*
 * Renders the history header with the record count and a clear action bound to the view model.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class HistoryHeaderItem(
    private val viewModel: ScannerViewModel,
    private val stateDelegate: State<ScannerState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the value during composition makes this header recompose when the scanner state
        // changes.
        val state = stateDelegate.value
        HistoryHeader(
            count = state.history.size,
            onClear = viewModel::clearHistory,
        )
    }
}

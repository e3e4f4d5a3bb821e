/*
 * Renders the latest scan result from the current scanner state, passing actions to openAction and
 * showing copiedMessage in a snackbar after a copy.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

private class LatestResultItem(
    private val copiedMessage: String,
    private val openAction: (ScanAction) -> Unit,
    private val stateDelegate: State<ScannerState>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the value here makes this row recompose whenever the scanner state changes.
        val state = stateDelegate.value
        // Only the message is a key; the snackbar host stays the same for the screen.
        val onCopy: suspend () -> Unit = remember(copiedMessage) {
            { snackbarHostState.showSnackbar(copiedMessage) }
        }
        // onCopied is a suspend lambda, so it must be called from a coroutine, and it stays
        // suspended until the snackbar is dismissed.
        LatestResult(
            record = state.latest,
            onCopied = onCopy,
            onAction = openAction,
        )
    }
}

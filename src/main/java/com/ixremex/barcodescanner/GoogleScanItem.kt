/*
 * Offers a full-width button that starts the Google scan through startGoogleScan with the stored
 * context and view model. It also shows an error line when the last attempt failed. Both reads go
 * through state.value inside invoke, so the button's enabled state and the error text recompose
 * whenever ScannerState changes.
 */
package com.ixremex.barcodescanner

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

internal class GoogleScanItem(
    private val context: Context,
    private val viewModel: ScannerViewModel,
    private val state: State<ScannerState>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        OutlinedButton(
            onClick = { startGoogleScan(context, viewModel) },
            modifier = Modifier
                .fillMaxWidth(),
            enabled = !state.value.googleScannerRunning
        ) {
            Text(text = stringResource(R.string.google_scan))
        }

        if (state.value.googleScannerFailed) {
            Text(
                text = stringResource(R.string.google_scan_failed),
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}

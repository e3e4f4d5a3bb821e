/*
 * Shows the input panel for the selected mode. Reading mode.value and state.value inside invoke
 * makes the item recompose into CameraMode or ManualMode whenever either value changes.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class ModeContentItem(
    private val viewModel: ScannerViewModel,
    private val mode: MutableState<InputMode>,
    private val state: State<ScannerState>
){
    @Composable
    operator fun LazyItemScope.invoke() {
        when (mode.value) {
            InputMode.CAMERA -> CameraMode(viewModel, state.value)
            InputMode.MANUAL -> ManualMode(viewModel, state.value)
        }
    }
}

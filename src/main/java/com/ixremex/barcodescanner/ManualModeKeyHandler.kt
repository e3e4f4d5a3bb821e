/*
 * Turns hardware key events into manual-entry submissions. Enter, numpad Enter and Tab are
 * consumed and call submitManual with the hardware source. Every other key is left unhandled.
 */
package com.ixremex.barcodescanner

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class ManualModeKeyHandler(private val viewModel: ScannerViewModel) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val isDown =
            event.type == KeyEventType.KeyDown &&
                event.nativeKeyEvent.repeatCount == 0
        return when {
            // Enter, numpad Enter and Tab all commit the manual input; only the first key-down submits.
            event.key == Key.Enter || event.key == Key.NumPadEnter || event.key == Key.Tab -> {
                if (isDown) viewModel.submitManual(ScanSource.HARDWARE)
                // Key-ups and repeats also return true, so these keys never reach other handlers;
                // for example, Tab cannot move focus.
                true
            }
            else -> false
        }
    }
}

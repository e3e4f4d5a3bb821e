/*
 * Draws a two-tab row that switches between camera and manual input by writing the shared mode
 * state. Other items that read the same mode then recompose.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

internal class ModeTabRowItem(
    private val mode: MutableState<InputMode>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The indicator position comes from the enum ordinal, so the tabs below must stay in the
        // same order as InputMode's constants. If they do not, the highlighted tab and the
        // selected flag disagree.
        TabRow(selectedTabIndex = mode.value.ordinal) {
            Tab(
                selected = mode.value == InputMode.CAMERA,
                onClick = { mode.value = InputMode.CAMERA },
                text = { Text(text = stringResource(R.string.camera_tab)) }
            )
            Tab(
                selected = mode.value == InputMode.MANUAL,
                onClick = { mode.value = InputMode.MANUAL },
                text = { Text(text = stringResource(R.string.manual_tab)) }
            )
        }
    }
}

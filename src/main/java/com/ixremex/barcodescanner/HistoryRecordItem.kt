/*
 * Renders the history record at a row index; an index outside the list throws from the list
 * lookup.
 */
package com.ixremex.barcodescanner

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class HistoryRecordItem(
    private val items: List<ScanRecord>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val record = items[index]
        HistoryRecord(record)
    }
}

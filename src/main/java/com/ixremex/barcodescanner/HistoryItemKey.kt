/*
 * Builds each row's key by passing its index and record to the key function.
 */
package com.ixremex.barcodescanner

private class HistoryItemKey(
    private val key: (Int, ScanRecord) -> Any,
    private val items: List<ScanRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Gives every history row a null content type, indexing the list first.
 */
package com.ixremex.barcodescanner

private class HistoryItemContentType(
    private val items: List<ScanRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

package com.ixremex.barcodescanner

/** The action is parsed from the value unless one is given. */
data class ScanRecord(
    val value: String,
    val source: ScanSource,
    val format: BarcodeFormatName? = null,
    val timestampMillis: Long,
    val action: ScanAction? = parseScanAction(value),
)

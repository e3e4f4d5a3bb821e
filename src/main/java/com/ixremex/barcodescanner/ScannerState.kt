/*
 * Immutable snapshot of the scanner screen: manual entry and its error, latest scan, history,
 * camera pause, pending web URL, and Google scanner status.
 */
package com.ixremex.barcodescanner

data class ScannerState(
    val manualInput: String = "",
    val manualInputError: ManualInputError? = null,
    val latest: ScanRecord? = null,
    val history: List<ScanRecord> = emptyList(),
    val cameraAcceptancePaused: Boolean = false,
    val pendingWebUrl: String? = null,
    val googleScannerRunning: Boolean = false,
    val googleScannerFailed: Boolean = false,
)

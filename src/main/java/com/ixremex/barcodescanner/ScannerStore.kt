/*
 * Holds one ScannerState and replaces it with a modified copy on each mutating call, so getState
 * always returns a complete snapshot. Manual, camera, hardware and Google scanner inputs each pass
 * their own guards and then go through record. record prepends to a capped history, pauses camera
 * acceptance, and sets pendingWebUrl when the record's action is ScanAction.Web. While a Google
 * scan is running, between beginGoogleScan and finishGoogleScan, camera and hardware results are
 * dropped. mapBarcodeFormat turns ML Kit integer format codes into BarcodeFormatName.
 */
package com.ixremex.barcodescanner

import com.google.mlkit.vision.barcode.common.Barcode

class ScannerStore(
    private val clock: () -> Long,
) {
    private var state = ScannerState()

    fun getState(): ScannerState = state

    fun updateManualInput(value: String) {
        state = state.copy(manualInput = value)
    }

    fun submitManual(source: ScanSource = ScanSource.MANUAL): Boolean {
        // Whitespace-only text counts as blank and keeps the typed text; otherwise the trimmed
        // value is recorded.
        if (state.manualInput.isBlank()) {
            state = state.copy(manualInputError = ManualInputError.BLANK)
            return false
        }
        record(state.manualInput.trim(), source)
        // Input and error are reset only after a successful record.
        state = state.copy(manualInput = "", manualInputError = null)
        return true
    }

    fun clearHistory() {
        // Manual input and Google scanner flags are left untouched.
        state = state.copy(
            latest = null,
            history = emptyList(),
            cameraAcceptancePaused = false,
            pendingWebUrl = null,
        )
    }

    fun acceptCameraResult(value: String?, format: BarcodeFormatName) {
        // A null or blank value returns early because ifBlank maps blank to null.
        val scannedValue = value?.ifBlank { null } ?: return
        // record sets the pause, so later camera results are ignored until scanAgain or
        // clearHistory; hardware results skip this check.
        if (state.cameraAcceptancePaused || state.googleScannerRunning) {
            return
        }
        record(scannedValue, ScanSource.CAMERA, format)
    }

    fun acceptHardwareResult(value: String?) {
        val scannedValue = value?.ifBlank { null } ?: return
        if (state.googleScannerRunning) {
            return
        }
        val trimmed = scannedValue.trim()
        val latest = state.latest
        // Ignore the same hardware scan repeated within one second.
        val isDuplicate =
            latest?.source == ScanSource.HARDWARE &&
                latest.value == trimmed &&
                clock() - latest.timestampMillis in 0 until 1_000
        if (isDuplicate) {
            return
        }
        record(trimmed, ScanSource.HARDWARE)
    }

    fun beginGoogleScan(): Boolean {
        // A second begin returns false and changes nothing.
        if (state.googleScannerRunning) {
            return false
        }
        state = state.copy(
            pendingWebUrl = null,
            googleScannerRunning = true,
            googleScannerFailed = false,
        )
        return true
    }

    fun finishGoogleScan(
        value: String? = null,
        format: BarcodeFormatName? = null,
        failed: Boolean = false,
    ) {
        // The flags are reset even when value is null or blank and nothing is recorded; the value
        // is not trimmed here.
        state = state.copy(googleScannerRunning = false, googleScannerFailed = failed)
        value?.ifBlank { null }?.let { record(it, ScanSource.GOOGLE, format) }
    }

    fun consumePendingWebUrl(): String? {
        // The URL can be read once: a second call returns null until another web scan is recorded.
        val url = state.pendingWebUrl
        state = state.copy(pendingWebUrl = null)
        return url
    }

    fun scanAgain() {
        state = state.copy(cameraAcceptancePaused = false, pendingWebUrl = null)
    }

    private fun record(
        value: String,
        source: ScanSource,
        format: BarcodeFormatName? = null,
    ) {
        val record = ScanRecord(value, source, format, clock())
        state = state.copy(
            latest = record,
            history = (listOf(record) + state.history).take(MAX_HISTORY),
            cameraAcceptancePaused = true,
            pendingWebUrl = (record.action as? ScanAction.Web)?.url,
        )
    }

    private companion object {
        const val MAX_HISTORY = 20
    }
}

/**
 * Any code not listed, including new ML Kit formats, maps to UNKNOWN.
 */
fun mapBarcodeFormat(format: Int): BarcodeFormatName = when (format) {
    Barcode.FORMAT_CODE_128 -> BarcodeFormatName.CODE_128
    Barcode.FORMAT_CODE_39 -> BarcodeFormatName.CODE_39
    Barcode.FORMAT_CODE_93 -> BarcodeFormatName.CODE_93
    Barcode.FORMAT_CODABAR -> BarcodeFormatName.CODABAR
    Barcode.FORMAT_DATA_MATRIX -> BarcodeFormatName.DATA_MATRIX
    Barcode.FORMAT_EAN_13 -> BarcodeFormatName.EAN_13
    Barcode.FORMAT_EAN_8 -> BarcodeFormatName.EAN_8
    Barcode.FORMAT_ITF -> BarcodeFormatName.ITF
    Barcode.FORMAT_QR_CODE -> BarcodeFormatName.QR_CODE
    Barcode.FORMAT_UPC_A -> BarcodeFormatName.UPC_A
    Barcode.FORMAT_UPC_E -> BarcodeFormatName.UPC_E
    Barcode.FORMAT_PDF417 -> BarcodeFormatName.PDF_417
    Barcode.FORMAT_AZTEC -> BarcodeFormatName.AZTEC
    else -> BarcodeFormatName.UNKNOWN
}

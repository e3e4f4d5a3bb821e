/*
 * Exposes a ScannerStore to the UI. Each action forwards to the store and then publishes the
 * store's new snapshot into a StateFlow for observers. Integer barcode formats are converted with
 * mapBarcodeFormat before they reach the store. Only the camera-permission-requested flag is kept
 * in SavedStateHandle; scan state is not written there.
 */
package com.ixremex.barcodescanner

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScannerViewModel(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val store = ScannerStore(clock = System::currentTimeMillis)
    /**
     * Starts from the store's default empty state.
     */
    private val mutableState = MutableStateFlow(store.getState())
    val state: StateFlow<ScannerState> = mutableState.asStateFlow()

    var cameraPermissionRequested: Boolean
        get() = savedStateHandle.get<Boolean>(CAMERA_PERMISSION_REQUESTED) ?: false
        private set(value) = savedStateHandle.set(CAMERA_PERMISSION_REQUESTED, value)

    fun updateManualInput(value: String) {
        store.updateManualInput(value)
        publish()
    }

    fun submitManual(source: ScanSource = ScanSource.MANUAL): Boolean {
        // also publishes before returning, so the caller gets the store's result and observers
        // already see the new state.
        return store.submitManual(source).also { publish() }
    }

    fun acceptCameraResult(value: String?, format: Int) {
        store.acceptCameraResult(value, mapBarcodeFormat(format))
        publish()
    }

    fun acceptHardwareResult(value: String?) {
        store.acceptHardwareResult(value)
        publish()
    }

    fun beginGoogleScan(): Boolean {
        return store.beginGoogleScan().also { publish() }
    }

    fun finishGoogleScan(value: String? = null, format: Int? = null, failed: Boolean = false) {
        store.finishGoogleScan(value = value, format = format?.let(::mapBarcodeFormat), failed = failed)
        publish()
    }

    fun consumePendingWebUrl(): String? {
        // Publishing makes observers see pendingWebUrl cleared.
        return store.consumePendingWebUrl().also { publish() }
    }

    fun scanAgain() {
        store.scanAgain()
        publish()
    }

    fun clearHistory() {
        store.clearHistory()
        publish()
    }

    fun markCameraPermissionRequested() {
        cameraPermissionRequested = true
    }

    /**
     * StateFlow skips an emission when the new snapshot equals the old one by data-class equality,
     * so calls that change nothing notify no one.
     */
    private fun publish() {
        mutableState.value = store.getState()
    }

    private companion object {
        const val CAMERA_PERMISSION_REQUESTED = "camera_permission_requested"
    }
}

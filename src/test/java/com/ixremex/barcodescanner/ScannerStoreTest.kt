/*
 * Tests ScannerStore without Android, with a clock that reads the field now, so each test steps
 * time by hand. Each test gets a fresh store starting at 10 000 ms with empty history.
 */
package com.ixremex.barcodescanner

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that recording scans rests on. */
class ScannerStoreTest {
    private var now = 10_000L
    /**
     * The lambda reads now on every call, so changes to now take effect at once.
     */
    private val store = ScannerStore(clock = { now })

    private fun values() = store.getState().history.map { it.value }

    @Test
    fun hardwareDuplicatesWithinOneSecondAreIgnored() {
        // Stored trimmed as "A" at 10 000 ms.
        store.acceptHardwareResult("  A ")
        now += 999
        // At 10 999 ms, 999 ms later, it is dropped.
        store.acceptHardwareResult("A")
        assertEquals(listOf("A"), values())
        now += 1 // 1000 ms after the first
        // At 11 000 ms, exactly 1000 ms after the first, it is recorded, so the window excludes
        // 1000.
        store.acceptHardwareResult("A")
        now -= 5 // the clock moved back
        // At 10 995 ms the gap from 11 000 is -5, and it is still recorded, so a clock moving back
        // does not count as within the window.
        store.acceptHardwareResult("A")
        store.acceptHardwareResult("B")
        // A blank value records nothing.
        store.acceptHardwareResult("  ")
        assertEquals(listOf("B", "A", "A", "A"), values())
    }

    @Test
    fun aManualValueIsNoHardwareDuplicate() {
        store.updateManualInput("A")
        assertTrue(store.submitManual())
        // The same value from another source is recorded, not dropped.
        store.acceptHardwareResult("A")
        assertEquals(listOf(ScanSource.HARDWARE, ScanSource.MANUAL), store.getState().history.map { it.source })
    }

    @Test
    fun blankManualInputKeepsTheTextAndSetsTheError() {
        store.updateManualInput("  ")
        assertFalse(store.submitManual())
        assertEquals("  ", store.getState().manualInput)
        assertEquals(ManualInputError.BLANK, store.getState().manualInputError)
        store.updateManualInput("x")
        store.submitManual()
        // A valid submit clears the earlier error.
        assertNull(store.getState().manualInputError)
    }

    @Test
    fun historyKeepsTheNewestTwenty() {
        // Records v0 to v20; v0, the oldest, is dropped to keep twenty.
        repeat(21) { store.acceptHardwareResult("v$it") }
        assertEquals((20 downTo 1).map { "v$it" }, values())
        assertEquals("v20", store.getState().latest?.value)
    }

    @Test
    fun cameraPausesAfterEachCodeUntilScanAgainOrClear() {
        store.acceptCameraResult("one", BarcodeFormatName.QR_CODE)
        store.acceptCameraResult("two", BarcodeFormatName.QR_CODE)
        assertEquals(listOf("one"), values())
        store.scanAgain()
        // A blank camera result records nothing and leaves acceptance open, so "two" is then
        // recorded.
        store.acceptCameraResult(" ", BarcodeFormatName.QR_CODE)
        store.acceptCameraResult("two", BarcodeFormatName.EAN_8)
        assertEquals(BarcodeFormatName.EAN_8, store.getState().latest?.format)
        // Clearing history also lifts the pause.
        store.clearHistory()
        assertFalse(store.getState().cameraAcceptancePaused)
        assertTrue(store.beginGoogleScan())
        store.acceptCameraResult("three", BarcodeFormatName.QR_CODE)
        store.acceptHardwareResult("four")
        // While a Google scan runs, camera and hardware results are both ignored.
        assertEquals(emptyList<String>(), values())
    }

    @Test
    fun googleScanRunsOnceAtATime() {
        assertTrue(store.beginGoogleScan())
        assertFalse(store.beginGoogleScan())
        store.finishGoogleScan(failed = true)
        assertTrue(store.getState().googleScannerFailed)
        // Starting a new scan clears the earlier failure flag.
        assertTrue(store.beginGoogleScan())
        assertFalse(store.getState().googleScannerFailed)
        store.finishGoogleScan(value = "g", format = BarcodeFormatName.AZTEC)
        assertFalse(store.getState().googleScannerRunning)
        assertEquals(ScanSource.GOOGLE, store.getState().latest?.source)
    }

    @Test
    fun onlySingleMlKitFormatsMap() {
        assertEquals(BarcodeFormatName.CODE_128, mapBarcodeFormat(1))
        assertEquals(BarcodeFormatName.EAN_13, mapBarcodeFormat(32))
        assertEquals(BarcodeFormatName.AZTEC, mapBarcodeFormat(4096))
        // Zero, negatives, sums such as 33 = 32 + 1, 0xFFFF and 8192 all give UNKNOWN.
        for (format in listOf(0, -1, 33, 0xFFFF, 8192)) assertEquals(BarcodeFormatName.UNKNOWN, mapBarcodeFormat(format))
    }
}

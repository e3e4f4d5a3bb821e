/*
 * Runs MainActivity with the Play services shadows so the Google code scanner button appears, then
 * ends each scan through the stub's controls. Before each test, availability is set to SUCCESS and
 * the activity launched; the shadow's resetter returns it to missing between tests. startScan
 * clicks the button and checks the running state; each test then answers, fails or cancels that
 * one open scan, which only works after startScan has opened it.
 */
package com.ixremex.barcodescanner

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.common.ConnectionResult
import com.ixremex.barcodescanner.stubs.PlayServicesAvailability
import com.ixremex.barcodescanner.stubs.PlayServicesCodeScanner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Google code scanner, where Play services is available. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp", shadows = [PlayServicesAvailability::class, PlayServicesCodeScanner::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.mlkit.vision.codescanner"])
class GoogleScanTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun launchWithPlayServices() {
        // Set before launching, because the reset value reports Play services missing and the
        // screen then shows no Google button.
        PlayServicesAvailability.availability = ConnectionResult.SUCCESS
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
    }

    @After
    fun close() = scenario.close()

    private fun startScan() {
        rule.onNodeWithText("Scan with Google").performClick()
        // The disabled button is how the one-scan-at-a-time rule shows while a scan is open.
        rule.onNodeWithText("Scan with Google").assertIsNotEnabled()
        rule.onNodeWithText("The Google code scanner is running…").assertExists()
    }

    @Test
    fun aScanIsRecordedWithItsFormat() {
        startScan()
        // Format 256 maps to QR_CODE, as the assertion below expects.
        PlayServicesCodeScanner.answer("hello", 256)
        rule.onNodeWithText("Scan with Google").assertIsEnabled()
        val latest = activity.scannerViewModel.state.value.latest!!
        assertEquals(Triple("hello", ScanSource.GOOGLE, BarcodeFormatName.QR_CODE), Triple(latest.value, latest.source, latest.format))
    }

    @Test
    fun aFailureShowsItsMessage() {
        startScan()
        // A failure shows its message and records nothing.
        PlayServicesCodeScanner.fail(IllegalStateException("no scanner"))
        rule.onNodeWithText("The Google code scanner failed.").assertExists()
        assertNull(activity.scannerViewModel.state.value.latest)
    }

    @Test
    fun aCancelRecordsNothing() {
        startScan()
        // A cancel is neither a failure nor a result: the button comes back with no message.
        PlayServicesCodeScanner.cancel()
        rule.onNodeWithText("Scan with Google").assertIsEnabled()
        rule.onNodeWithText("The Google code scanner is running…").assertDoesNotExist()
        rule.onNodeWithText("The Google code scanner failed.").assertDoesNotExist()
        assertNull(activity.scannerViewModel.state.value.latest)
    }
}

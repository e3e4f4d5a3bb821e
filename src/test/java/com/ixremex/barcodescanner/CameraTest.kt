/*
 * Drives MainActivity under Robolectric through the camera permission request and the camera
 * session. Each test calls launch, which keeps the scenario and activity for the helpers and for
 * close, so close fails if a test never launched. answer then takes the permission request the
 * activity started, sets whether the system would still show a rationale, and delivers a result
 * intent shaped like the system dialog's reply. A request must be pending before answer runs,
 * either from launch or from a click that asks again.
 */
package com.ixremex.barcodescanner

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The camera permission flow, the camera session and the scan-paused card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class CameraTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
        // Lets composition settle so the permission request started on entry is queued for answer
        // to read.
        rule.waitForIdle()
    }

    @After
    fun close() = scenario.close()

    private companion object {
        // Extra keys under which the permission request carries its names and the reply carries
        // the names with their grant codes.
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
    }

    /** Answers the pending permission request as the system's dialog would. */
    private fun answer(granted: Boolean, askAgain: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(Manifest.permission.CAMERA), request.getStringArrayExtra(PERMISSION_NAMES)!!.toList())
        // With askAgain false after a denial, the app treats the permission as blocked rather than
        // merely denied, as the first test shows.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgain)
        // Grants in the shadow application as well, so later permission checks report it granted,
        // not only the reply intent.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        val answer = Intent().putExtra(PERMISSION_NAMES, arrayOf(Manifest.permission.CAMERA)).putExtra(PERMISSION_RESULTS, intArrayOf(result))
        // Delivers the reply to the launcher that made the request, with RESULT_OK and the
        // matching name and result arrays.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer)
        rule.waitForIdle()
    }

    @Test
    fun refusedOfferTryAgainThenSettings() {
        launch()
        answer(granted = false, askAgain = true)
        rule.onNodeWithText("Camera access denied").assertExists()
        rule.onNodeWithText("Try again").performClick()
        answer(granted = false, askAgain = false)

        rule.onNodeWithText("Camera access blocked").assertExists()
        rule.onNodeWithText("Open settings").performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.ixremex.barcodescanner", settings.dataString)
        // The permission is asked for once on entry, not again on a later one.
        rule.onNodeWithText("Manual").performClick()
        rule.onNodeWithText("Camera").performClick()
        // The settings intent was already taken off the queue above, so null here means
        // re-entering camera mode started no new request.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun grantedRunsTheCameraAndPausesAfterACode() {
        // Sets up ML Kit's context before camera mode builds its scanner.
        MlKitContext.initializeIfNeeded(app)
        launch()
        answer(granted = true, askAgain = false)
        rule.onNodeWithContentDescription("Camera preview").assertExists()
        rule.onNodeWithContentDescription("Scan target").assertExists()
        // No back camera here: the session reports it.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("No back camera was found on this device.")).fetchSemanticsNodes().isNotEmpty() }

        // Format 32 maps to EAN_13; the next result, with 256, arrives while acceptance is paused
        // and is dropped.
        scenario.onActivity { it.scannerViewModel.acceptCameraResult("4006381333931", 32) }
        scenario.onActivity { it.scannerViewModel.acceptCameraResult("ignored", 256) }
        rule.onNodeWithText("Scan paused").assertExists()
        rule.onNodeWithContentDescription("Camera preview").assertDoesNotExist()
        val latest = activity.scannerViewModel.state.value.latest!!
        assertEquals(Triple("4006381333931", ScanSource.CAMERA, BarcodeFormatName.EAN_13), Triple(latest.value, latest.source, latest.format))
        // Once on the latest card and once on the history row.
        rule.onAllNodesWithText("Format: EAN-13").assertCountEquals(2)

        rule.onNodeWithText("Scan again").performClick()
        rule.onNodeWithContentDescription("Camera preview").assertExists()
        // Leaving camera mode ends the session with the preview.
        rule.onNodeWithText("Manual").performClick()
        rule.onNodeWithContentDescription("Camera preview").assertDoesNotExist()
    }
}

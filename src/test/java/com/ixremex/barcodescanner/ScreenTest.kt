/*
 * Drives the whole screen through MainActivity. Before each test, composition settles and the
 * activities started so far are discarded. record puts a value through the view model's hardware
 * path on the UI thread; assertions then read the composed texts and the activities the shadow
 * application saw started. Several tests stop the main clock to catch a short-lived message before
 * it goes.
 */
package com.ixremex.barcodescanner

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Start, About, modes, the latest result, web links and history, through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use reads the shadow of the current activity's application, where started
     * activities are queued.
     */
    private val app get() = shadowOf(rule.activity.application)

    @Before
    fun dropThePermissionRequest() {
        // Camera mode asks for the camera permission on entry, which starts the system's dialog.
        rule.waitForIdle()
        // Otherwise the permission intent would be the first nextStartedActivity the tests below
        // read.
        app.clearNextStartedActivities()
    }

    /**
     * State changes go through the UI thread, as the activity's own handlers make them.
     */
    private fun record(value: String) = rule.runOnUiThread { rule.activity.scannerViewModel.acceptHardwareResult(value) }

    @Test
    fun startShowsTheScanner() {
        for (text in listOf("Barcode Scanner", "About", "Developed by ixremex", "Scan with the camera, a hardware scanner or by hand.",
            "Camera", "Manual", "Latest result", "History", "Records: 0")) {
            rule.onNodeWithText(text).assertExists()
        }
        rule.onNodeWithText("Clear history").assertIsNotEnabled()
        // One on the latest card and one in the history section.
        rule.onAllNodesWithText("No scans yet.").assertCountEquals(2)
        // Without the Play services shadows that GoogleScanTest registers, the Google button is
        // not shown.
        rule.onNodeWithText("Scan with Google").assertDoesNotExist()
    }

    @Test
    fun aboutOpensAndCloses() {
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("About Barcode Scanner").assertExists()
        rule.onNodeWithText("Copyright © ixremex", substring = true).assertExists()
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("About Barcode Scanner").assertDoesNotExist()
        rule.onNodeWithText("About").performClick()
        rule.waitForIdle()
        // Pressing back on the dialog closes it as the Close button does.
        rule.runOnUiThread { ShadowDialog.getLatestDialog().onBackPressed() }
        rule.onNodeWithText("About Barcode Scanner").assertDoesNotExist()
    }

    @Test
    fun tabsSwitchTheContent() {
        rule.onNodeWithText("Manual").performClick()
        rule.onNodeWithText("Manual entry").assertExists()
        rule.onNodeWithText("Camera").performClick()
        rule.onNodeWithText("Manual entry").assertDoesNotExist()
    }

    @Test
    fun latestResultCopiesAndStartsItsAction() {
        record("tel:+15551234")
        // The latest card and the history row each show the metadata.
        rule.onAllNodesWithText("Source: Hardware scanner").assertCountEquals(2)
        rule.onAllNodesWithText("Captured:", substring = true).assertCountEquals(2)

        // With the clock stopped, the message can be checked within 500 ms, then 10 s pass so it
        // has gone before the next steps.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Copy").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("tel:+15551234", clipboard.primaryClip!!.getItemAt(0).text.toString())
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Copied to the clipboard").assertExists()
        rule.mainClock.advanceTimeBy(10_000)
        rule.mainClock.autoAdvance = true

        rule.onNodeWithText("Call").performClick()
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)

        // From here, starting an activity that nothing resolves fails, so the app shows its
        // fallback message.
        app.checkActivities(true)
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Call").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("No app can handle this action.").assertExists()
    }

    @Test
    fun wifiShowsItsNetworkAndCopiesThePassword() {
        // The password goes to the clipboard while only the network name is shown.
        record("WIFI:S:Home;T:WPA;P:secret;;")
        rule.onNodeWithText("Network: Home").assertExists()
        rule.onNodeWithText("Copy password").performClick()
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("secret", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun webLinkOpensOnceWhenResumed() {
        // Recorded while only STARTED, the link is not opened yet.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        record("https://example.com/item")
        rule.waitForIdle()
        assertNull(app.nextStartedActivity)

        // Reaching RESUMED opens the pending link once.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        val opened = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/item", opened.dataString)
        // A second pause and resume does not open it again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun historyListsNewestFirstAndClears() {
        record("first")
        record("second")
        rule.onNodeWithText("Records: 2").assertExists()
        // The latest card, then the history rows.
        assertEquals(listOf("second", "second", "first"), rule.onAllNodes(hasText("first") or hasText("second"))
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() })

        rule.onNodeWithText("Clear history").performClick()
        rule.onNodeWithText("Records: 0").assertExists()
        rule.onAllNodesWithText("No scans yet.").assertCountEquals(2)
    }
}

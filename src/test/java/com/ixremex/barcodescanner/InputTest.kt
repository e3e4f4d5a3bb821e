/*
 * Exercises the manual-entry field: typed codes, keyboard-wedge scanners and hardware scanner
 * broadcasts. Every test starts in manual mode; field re-finds the one node that accepts text, and
 * history reads the view model's records as value and source pairs, newest first. A code submitted
 * with Add or the IME action is recorded as manual, while one ended by a line break, Enter, numpad
 * Enter or Tab is recorded as hardware.
 */
package com.ixremex.barcodescanner

import android.content.Intent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Manual entry, keyboard-wedge scanners and hardware scanner broadcasts. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class InputTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use queries the node afresh after recomposition.
     */
    private val field get() = rule.onNode(hasSetTextAction())

    private fun history() = rule.activity.scannerViewModel.state.value.history.map { it.value to it.source }

    @Before
    fun openManualMode() {
        rule.onNodeWithText("Manual").performClick()
    }

    @Test
    fun addAndDoneRecordAManualCode() {
        // The surrounding spaces are trimmed, so history holds "12345".
        field.performTextInput(" 12345 ")
        rule.onNodeWithText("Add").performClick()
        // After Add the field is empty again; its label and placeholder are the node's other
        // texts.
        field.assertTextEquals("Barcode", "Type or scan a barcode", "")
        field.assertIsFocused()

        field.performTextInput("67890")
        field.performImeAction()
        assertEquals(listOf("67890" to ScanSource.MANUAL, "12345" to ScanSource.MANUAL), history())
    }

    @Test
    fun blankFieldShowsTheErrorAndRecordsNothing() {
        field.performTextInput("   ")
        rule.onNodeWithText("Add").performClick()
        rule.onNodeWithText("Enter a barcode first.").assertExists()
        assertEquals(emptyList<Pair<String, ScanSource>>(), history())
    }

    @Test
    fun wedgeScannerLineBreakAndKeysRecordAsHardware() {
        // A line break inside typed text ends the code as a wedge scanner would.
        field.performTextInput("W0\n")
        // W1, W2 and W3 are ended by Enter, numpad Enter and Tab in turn.
        for ((index, key) in listOf(Key.Enter, Key.NumPadEnter, Key.Tab).withIndex()) {
            field.performTextInput("W${index + 1}")
            field.performKeyInput { pressKey(key) }
        }
        assertEquals(listOf("W3", "W2", "W1", "W0").map { it to ScanSource.HARDWARE }, history())
        field.assertIsFocused()
    }

    @Test
    fun heldEnterRecordsOnce() {
        field.performTextInput("HELD")
        field.performKeyInput {
            // Holding Enter for 1 s still records once; the check below confirms no repeated
            // submit.
            keyDown(Key.Enter)
            advanceEventTime(1_000)
            keyUp(Key.Enter)
        }
        assertEquals(listOf("HELD" to ScanSource.HARDWARE), history())
        // A repeat that submitted again would find the field blank and show the error.
        rule.onNodeWithText("Enter a barcode first.").assertDoesNotExist()
    }

    @Test
    fun hardwareBroadcastsRecordWhileResumed() {
        fun broadcast(extra: String, value: String) {
            // Sends the scan action with the value under the given extra key; both keys used below
            // are read.
            rule.activity.sendBroadcast(Intent(HardwareScannerReceiver.ACTION_SCAN).putExtra(extra, value))
            rule.waitForIdle()
        }
        broadcast("com.symbol.datawedge.data_string", "HW-1")
        // The same value again within a second is dropped as a hardware duplicate.
        broadcast("com.symbol.datawedge.data_string", "HW-1")
        broadcast("data", "HW-2")
        assertEquals(listOf("HW-2", "HW-1").map { it to ScanSource.HARDWARE }, history())

        // STARTED leaves the activity paused, and broadcasts are then not recorded.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        broadcast("data", "HW-3")
        assertEquals(2, history().size)
    }
}

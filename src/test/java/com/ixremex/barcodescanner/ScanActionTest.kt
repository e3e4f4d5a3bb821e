/*
 * Checks parseScanAction, which turns a recorded value into a ScanAction, and toIntent, which
 * turns that into the Intent the action button starts. The Robolectric runner supplies the Android
 * Intent and Uri classes these use.
 */
package com.ixremex.barcodescanner

import android.content.Intent
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The structured content behind the latest result's action button. */
@RunWith(RobolectricTestRunner::class)
class ScanActionTest {
    @Test
    fun webLinksAreHttpOnlyWithAHostAndNoUserInfo() {
        // A bare host and path gets https and loses its surrounding spaces.
        assertEquals(ScanAction.Web("https://example.com/a"), parseScanAction(" example.com/a "))
        assertEquals(ScanAction.Web("http://example.com"), parseScanAction("http://example.com"))
        // A link with user info gives null, so no action button.
        assertNull(parseScanAction("https://user@example.com"))
        assertNull(parseScanAction("ftp://example.com/file"))
        assertNull(parseScanAction("just some text"))
    }

    @Test
    fun structuredContentParses() {
        assertEquals(ScanAction.Phone("+15551234"), parseScanAction("tel:+15551234"))
        assertEquals(listOf("a@example.com"), (parseScanAction("mailto:a@example.com") as ScanAction.Email).to)
        // SMSTO splits into the number and the message after the second colon.
        assertEquals(ScanAction.Sms(listOf("5551234"), "hi"), parseScanAction("SMSTO:5551234:hi"))
        assertEquals(ScanAction.Map("geo:1.5,2.5"), parseScanAction("geo:1.5,2.5"))
        // The type "nopass" comes back as NOPASS, a missing password as empty and hidden as false.
        assertEquals(ScanAction.Wifi("Home", "", "NOPASS", false), parseScanAction("WIFI:S:Home;T:nopass;;"))
        assertEquals("Ann", (parseScanAction("MECARD:N:Ann;TEL:5551234;;") as ScanAction.Contact).name)
        // With no DTEND the end time stays null.
        val event = parseScanAction("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20260101T100000Z\nEND:VEVENT") as ScanAction.Calendar
        assertEquals("Meet" to null, event.title to event.endMillis)
    }

    @Test
    fun intentsFitTheirContent() {
        val web = ScanAction.Web("https://example.com").toIntent()
        assertTrue(web.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(Intent.ACTION_DIAL, ScanAction.Phone("123").toIntent().action)
        // Several recipients are joined with semicolons in the sms URI.
        assertEquals("1;2", ScanAction.Sms(listOf("1", "2"), null).toIntent().data!!.schemeSpecificPart)
        // A WPA network with a password opens the add-networks screen, while WEP below falls back
        // to Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_ADD_NETWORKS, ScanAction.Wifi("Home", "password1", "WPA", false).toIntent().action)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, ScanAction.Wifi("Home", "key", "WEP", false).toIntent().action)
    }
}

/*
 * Turns a parsed scan action into an Android intent that opens the right system screen: browser,
 * dialer, mail composer, messaging, maps, contact editor, calendar editor or Wi-Fi settings.
 * toIntent picks the branch by the action's subtype and fills the intent's data and extras from
 * that action's fields. Wi-Fi goes through wifiIntent, which uses canAddNetwork to choose between
 * a prefilled network suggestion and the plain Wi-Fi settings screen. The intents are only built
 * here; the caller must start them.
 */
package com.ixremex.barcodescanner

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings

fun ScanAction.toIntent(): Intent = when (this) {
    is ScanAction.Web -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
        .addCategory(Intent.CATEGORY_BROWSABLE)

    is ScanAction.Phone -> Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))

    is ScanAction.Email -> Intent(
        Intent.ACTION_SENDTO,
        // Keep @ and commas unescaped in the recipient list.
        Uri.parse("mailto:" + Uri.encode(to.joinToString(","), "@,")),
    )
        .putExtra(Intent.EXTRA_EMAIL, to.toTypedArray())
        .putExtra(Intent.EXTRA_CC, cc.toTypedArray())
        .putExtra(Intent.EXTRA_BCC, bcc.toTypedArray())
        .putExtra(Intent.EXTRA_SUBJECT, subject)
        .putExtra(Intent.EXTRA_TEXT, body)

    is ScanAction.Sms -> Intent(
        Intent.ACTION_SENDTO,
        Uri.fromParts("smsto", numbers.joinToString(";"), null),
    ).putExtra("sms_body", body)

    is ScanAction.Map -> Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    is ScanAction.Wifi -> wifiIntent(this)

    is ScanAction.Contact -> Intent(Intent.ACTION_INSERT).apply {
        // The contacts URI and content type aim the intent at the contact insert screen; fields
        // that are null still go in as null extras.
        setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.CONTENT_TYPE)
        putExtra(ContactsContract.Intents.Insert.NAME, name)
        putExtra(ContactsContract.Intents.Insert.COMPANY, organization)
        putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title)
        putExtra(ContactsContract.Intents.Insert.NOTES, note)

        // Each phone, e-mail and address becomes its own row tagged with a MIMETYPE, so two phones
        // and one e-mail give three rows; empty lists give an empty row list.
        val rows = ArrayList<ContentValues>()
        phones.forEach { rows += ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, it)
        } }
        emails.forEach { rows += ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Email.ADDRESS, it)
        } }
        addresses.forEach { rows += ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, it)
        } }
        // Phone, e-mail and address rows for the contact editor.
        putParcelableArrayListExtra("data", rows)
    }

    is ScanAction.Calendar -> Intent(
        Intent.ACTION_INSERT,
        CalendarContract.Events.CONTENT_URI,
    ).putExtra(CalendarContract.Events.TITLE, title)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
        .also { intent -> endMillis?.let { intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) } }
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay)
        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        .putExtra(CalendarContract.Events.DESCRIPTION, description)
}

/**
 * ACTION_WIFI_ADD_NETWORKS needs API 30 (R). The match is case-sensitive, so the parser uppercases
 * the encryption, and WEP or anything unlisted returns false.
 */
fun ScanAction.Wifi.canAddNetwork(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
        encryption in setOf("WPA", "WPA2", "WPA3", "SAE", "NOPASS")

private fun wifiIntent(wifi: ScanAction.Wifi): Intent {
    // Older devices and unsupported encryption fall back to the generic settings screen, where the
    // user enters the network by hand.
    if (!wifi.canAddNetwork()) return Intent(Settings.ACTION_WIFI_SETTINGS)
    return try {
        val suggestion = WifiNetworkSuggestion.Builder()
            .setSsid(wifi.ssid)
            .setIsHiddenSsid(wifi.hidden)
            .also {
                // NOPASS falls to the else branch, so no passphrase is set and the suggestion
                // describes an open network; "SAE" maps to WPA3 like "WPA3".
                when (wifi.encryption) {
                    "WPA", "WPA2" -> it.setWpa2Passphrase(wifi.password)
                    "WPA3", "SAE" -> it.setWpa3Passphrase(wifi.password)
                    else -> Unit
                }
            }
            .build()
        // The settings screen takes a list of suggestions, and here it holds only this one
        // network.
        Intent(Settings.ACTION_WIFI_ADD_NETWORKS).putParcelableArrayListExtra(
            Settings.EXTRA_WIFI_NETWORK_LIST,
            arrayListOf(suggestion),
        )
    } catch (_: IllegalArgumentException) {
        // The builder rejects an invalid SSID or passphrase with IllegalArgumentException, so a
        // malformed scan still opens Wi-Fi settings instead of crashing.
        Intent(Settings.ACTION_WIFI_SETTINGS)
    }
}

/*
 * Classifies raw scanned text with ZXing's ResultParser and maps each recognised result type to
 * the matching ScanAction. Unrecognised text or a parser failure yields null. URL results pass
 * through webAction, which keeps only http or https links with a host and no user info. ScanRecord
 * uses the result as its default action.
 */
package com.ixremex.barcodescanner

import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.WifiParsedResult

import java.net.URI
import java.net.URISyntaxException

/**
 * The value is wrapped in a QR_CODE Result whatever its real format, with no raw bytes or points,
 * since only the text is parsed.
 */
fun parseScanAction(value: String): ScanAction? = try {
    val normalized = value.trim()
    when (val parsed = ResultParser.parseResult(Result(normalized, null, null, BarcodeFormat.QR_CODE))) {
        is URIParsedResult -> webAction(parsed.uri, parsed.uri == "http://$normalized")
        is TelParsedResult -> parsed.number.takeIf(String::isNotBlank)?.let(ScanAction::Phone)
        is EmailAddressParsedResult -> ScanAction.Email(
            to = parsed.tos?.toList().orEmpty(),
            cc = parsed.getCCs()?.toList().orEmpty(),
            bcc = parsed.getBCCs()?.toList().orEmpty(),
            subject = parsed.subject,
            body = parsed.body,
        )
        is SMSParsedResult -> ScanAction.Sms(
            numbers = parsed.numbers.toList(),
            body = parsed.body,
        )
        is GeoParsedResult -> ScanAction.Map(parsed.geoURI)
        is WifiParsedResult -> ScanAction.Wifi(
            ssid = parsed.ssid,
            password = parsed.password.orEmpty(),
            encryption = parsed.networkEncryption.uppercase(),
            hidden = parsed.isHidden,
        )
        is AddressBookParsedResult -> ScanAction.Contact(
            name = parsed.names?.firstOrNull(),
            phones = parsed.phoneNumbers?.toList().orEmpty(),
            emails = parsed.emails?.toList().orEmpty(),
            addresses = parsed.addresses?.toList().orEmpty(),
            organization = parsed.org,
            title = parsed.title,
            note = parsed.note,
        )
        is CalendarParsedResult -> ScanAction.Calendar(
            title = parsed.summary,
            startMillis = parsed.startTimestamp,
            endMillis = parsed.endTimestamp.takeIf { it >= 0 },
            allDay = parsed.isStartAllDay,
            location = parsed.location,
            description = parsed.description,
        )
        else -> null
    }
} catch (_: IllegalArgumentException) {
    // Any IllegalArgumentException thrown while parsing means the value has no action.
    null
}

private fun webAction(value: String, schemeless: Boolean): ScanAction.Web? {
    val uri = try { URI(value) } catch (_: URISyntaxException) { return null }
    // Lowercasing lets "HTTPS" or "Http" pass the scheme check.
    val scheme = uri.scheme?.lowercase()
    if (scheme != "http" && scheme != "https") return null
    if (uri.host.isNullOrBlank() || uri.rawUserInfo != null) return null
    val safeScheme = if (schemeless) "https" else scheme
    return ScanAction.Web(safeScheme + value.substring(value.indexOf(':')))
}

/*
 * Models the kinds of structured payload a scanned code can carry as a sealed set of immutable
 * data classes, so a `when` over ScanAction can cover every case exhaustively.
 */
package com.ixremex.barcodescanner

/**
 * Structured action carried by a scanned code.
 */
sealed interface ScanAction {
    data class Contact(
        val name: String?,
        val phones: List<String>,
        val emails: List<String>,
        val addresses: List<String>,
        val organization: String?,
        val title: String?,
        val note: String?,
    ) : ScanAction

    /**
     * Only the start time is required; endMillis may be null, and allDay is stored as its own
     * flag.
     */
    data class Calendar(
        val title: String?,
        val startMillis: Long,
        val endMillis: Long?,
        val allDay: Boolean,
        val location: String?,
        val description: String?,
    ) : ScanAction

    data class Wifi(
        val ssid: String,
        val password: String,
        val encryption: String,
        val hidden: Boolean,
    ) : ScanAction

    data class Web(val url: String) : ScanAction

    data class Phone(val number: String) : ScanAction

    data class Sms(val numbers: List<String>, val body: String?) : ScanAction

    data class Email(
        val to: List<String>,
        val cc: List<String>,
        val bcc: List<String>,
        val subject: String?,
        val body: String?,
    ) : ScanAction

    /**
     * Inside ScanAction, an unqualified Map names this class rather than the Kotlin collection
     * type.
     */
    data class Map(val uri: String) : ScanAction
}

/*
 * Turns scan broadcasts into onScan calls with the scanned text, ignoring other actions and blank
 * payloads. register and unregister are guarded by a flag, so a repeated call does nothing.
 */
package com.ixremex.barcodescanner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Receives hardware scan results broadcast with [ACTION_SCAN], reading the
 * DataWedge string extra and falling back to the `data` extra. Registered as
 * exported, because the sender is a different app.
 */
class HardwareScannerReceiver(
    private val onScan: (String) -> Unit,
) : BroadcastReceiver() {
    /**
     * Prevents a double registration and a call to unregisterReceiver, which throws for a receiver
     * that is not registered.
     */
    private var registered = false

    companion object {
        const val ACTION_SCAN = "com.ixremex.barcodescanner.SCAN"
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SCAN) return
        // The DataWedge extra wins when both are present; a null or blank result produces no
        // callback.
        val data = intent.getStringExtra("com.symbol.datawedge.data_string")
            ?: intent.getStringExtra("data")
        if (!data.isNullOrBlank()) onScan(data)
    }

    fun register(context: Context) {
        if (registered) return
        val filter = IntentFilter(ACTION_SCAN).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        ContextCompat.registerReceiver(
            context,
            this,
            filter,
            ContextCompat.RECEIVER_EXPORTED,
        )
        registered = true
    }

    fun unregister(context: Context) {
        if (!registered) return

        context.unregisterReceiver(this)
        registered = false
    }
}

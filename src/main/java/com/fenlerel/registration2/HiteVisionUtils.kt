/*
 * Reads the device's Wi-Fi status from a firmware manager and watches for its change broadcast.
 * fetchStatusInfo gets a JSON string by reflection and wraps it in StatusInfo, which parses
 * isWlanOpen and wlanSsid. Receiver registers for FEIYU_STATE_CHANGED on resume, unregisters on
 * pause, and forwards each broadcast to its StateListener.
 */
package com.fenlerel.registration2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.core2.BaseApplication
import com.fenlerel.android.ui.Debug
import org.json.JSONObject

object HiteVisionUtils {

    interface StateListener {
        fun onStateChanged()
    }

    class Receiver(private val onReceiveDelegate: StateListener) : BroadcastReceiver(),
        LifecycleObserver {
        override fun onReceive(context: Context?, intent: Intent?) {
            onReceiveDelegate.onStateChanged()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun registerListener() {
            BaseApplication.registerReceiverSafely(
                this, IntentFilter(
                    "FEIYU_STATE_CHANGED"
                )
            )
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun unregisterListener() {
            BaseApplication.unregisterReceiverSafely(this)
        }
    }

    class StatusInfo(val statusInfo: String?) {
        /**
         * A null string gives an empty object, so the key lookups below throw and parsed stays
         * false.
         */
        val json: JSONObject = statusInfo?.let { JSONObject(it) } ?: JSONObject()
        var isWlanOpen = false
        var wlanSsid = ""
        var parsed = false

        init {
            try {
                // Each cast needs a JSON boolean or string; a missing key or another type throws
                // and keeps the defaults, and a failure at wlanSsid keeps the isWlanOpen already
                // read.
                isWlanOpen = json.get("isWlanOpen") as Boolean
                wlanSsid = json.get("wlanSsid") as String
                parsed = true
            } catch (t: Throwable) {
                Debug.assertFailed()
            }
        }
    }

    @JvmStatic
    fun fetchStatusInfo(): StatusInfo {
        var json: String? = null
        try {
            // Vendor manager is only present on the device firmware, so it is reached by reflection
            val manageClass = Class.forName("com.ist.android.tv.FeiyuXingManager")
            val getInstanceMethod = manageClass.getMethod("getInstance")
            val feiyuxingManager = getInstanceMethod.invoke(null)
            json = feiyuxingManager.javaClass.getMethod("getAllStatusInfo").invoke(feiyuxingManager) as String
        } catch (e: Exception) {
            // Any failure leaves json null, which StatusInfo turns into an empty, unparsed result.
            e.printStackTrace()
        }
        return StatusInfo(json)
    }
}

/*
 * Sets up process-wide services: GroupLink registration at startup, and one analytics Tracker
 * built lazily and shared by all callers.
 */
package com.bravavik.radiosrs

import android.app.Application
import android.util.Log
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.talteren.GroupLink

class App : Application() {

    private var mTracker: Tracker? = null

    /**
     * Synchronized so concurrent first calls build only one Tracker; later calls return the cached
     * one.
     */
    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (mTracker == null) {
            val analytics = GoogleAnalytics.getInstance(this)
            mTracker = analytics.newTracker(PROPERTY_ID)
        }
        return mTracker!!
    }

    override fun onCreate() {
        super.onCreate()
        // Registration failures are only logged, so startup continues without GroupLink.
        try {
            GroupLink.register(applicationContext, "<GROUPLINK_TOKEN>", object : com.andriod.lib.advglink.ProximityDetector() {
                override fun start() {}

                override fun stop() {}
            }, false)
        } catch (e: Exception) {
            Log.e("EXX", e.message.toString())
        }

    }

    companion object {
        private val PROPERTY_ID = "<GA_TRACKING_ID>"
    }
}

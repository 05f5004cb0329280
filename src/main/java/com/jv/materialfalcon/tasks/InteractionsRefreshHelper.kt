/*
 * Refreshes interactions in two ways: through one persisted periodic GcmNetworkManager task under
 * the fixed tag "periodic" that runs RefreshIntentService, or through an immediate one-off refresh
 * handed to Tasks.runInBackground. Scheduling again under that tag replaces the existing task, and
 * cancelling matches on the same tag and service class.
 */
package com.jv.materialfalcon.tasks

import android.content.Context
import android.util.Log
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.PeriodicTask
import com.jv.materialfalcon.data.InteractionsRefresh
import com.jv.materialfalcon.notif.RefreshIntentService
import com.jv.materialfalcon.util.Logger

object InteractionsRefreshHelper {

    fun cancelPeriodicRefresh(context: Context) {
        val gcmNetworkManager = GcmNetworkManager.getInstance(context)
        // This must equal the tag used in schedulePeriodicRefresh, or the cancel matches no task.
        val tag = "periodic"
        gcmNetworkManager.cancelTask(tag, RefreshIntentService::class.java)
    }

    fun schedulePeriodicRefresh(context: Context, period: Long) {
        val task = PeriodicTask.Builder()
                .setService(RefreshIntentService::class.java)
                .setTag("periodic")
                .setRequiredNetwork(0)
                .setPeriod(period)
                .setPersisted(true)
                .setUpdateCurrent(true)
                .build()

        GcmNetworkManager.getInstance(context).schedule(task)
    }

    /**
     * Runs outside the periodic schedule and does not touch it. The Boolean from
     * refreshInteractions(context, true) is passed to onSuccess, and onError writes the exception
     * with Log.e.
     */
    fun scheduleImmediateExecution(context: Context) {
        Tasks.runInBackground(context, object : BackgroundWork<Boolean> {
            override fun doInBackground(): Boolean? {
                return InteractionsRefresh.refreshInteractions(context, true)
            }
        }, object : CompletionWithContext<Boolean> {
            override fun onSuccess(context: Context?, success: Boolean?) {
                Logger.log("refreshed interactins success = $success")
            }

            override fun onError(context: Context?, exception: Exception?) {
                Log.e("RefreshHelper", "refreshed interactins error", exception)
            }
        })
    }
}

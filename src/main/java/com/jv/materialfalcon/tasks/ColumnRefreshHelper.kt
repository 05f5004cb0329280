/*
 * Schedules and cancels a persisted periodic GcmNetworkManager task for one column, which runs
 * ColumnRefreshIntentService with the group packed into its extras. Both methods build the tag
 * from group.hashCode(), so a cancel only matches a task scheduled for a group with an equal hash.
 */
package com.jv.materialfalcon.tasks

import android.content.Context
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.PeriodicTask
import com.jv.materialfalcon.data.model.Group
import com.jv.materialfalcon.notif.ColumnRefreshIntentService

object ColumnRefreshHelper {

    fun cancelRefresh(context: Context, group: Group) {
        val gcmNetworkManager = GcmNetworkManager.getInstance(context)
        val tag = "colum_periodic_" + group.hashCode()
        gcmNetworkManager.cancelTask(tag, ColumnRefreshIntentService::class.java)
    }

    fun schedulePeriodicRefresh(context: Context, group: Group, period: Long) {
        val task = PeriodicTask.Builder()
            .setService(ColumnRefreshIntentService::class.java)
            .setTag("colum_periodic_" + group.hashCode())
            .setExtras(ColumnRefreshIntentService.toBundle(group))
            .setRequiredNetwork(0)
            .setPeriod(period)
            .setUpdateCurrent(true)
            .setPersisted(true)
            .build()

        GcmNetworkManager.getInstance(context).schedule(task)
    }
}

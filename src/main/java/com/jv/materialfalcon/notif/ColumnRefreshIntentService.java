/*
 * Runs one column refresh as a Google Play services task. toBundle packs a Group into the extras
 * used when scheduling, and onRunTask rebuilds the Group from them, so both sides must use the
 * same key names. The task then fails when the network does not meet the column's wifi-only
 * setting. Otherwise it returns success or failure from ColumnRefresh.refreshColumn.
 */
package com.jv.materialfalcon.notif;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.ColumnRefresh;
import com.jv.materialfalcon.data.model.Group;
import com.jv.materialfalcon.util.NetworkUtils;

public class ColumnRefreshIntentService extends GcmTaskService {

    public static Bundle toBundle(Group group) {
        Bundle bundle = new Bundle();
        // The type is stored as its enum ordinal and read back through values(), so reordering the
        // Group.Type constants would map already-scheduled tasks to a different type.
        bundle.putInt("group_type", group.getType().ordinal());
        bundle.putLong("group_owner_id", group.getOwnerId());
        bundle.putLong("group_id", group.getId());
        bundle.putString("group_label", group.getLabel());
        // Position is not among the keys checked on the way back; if it is absent, Bundle.getInt
        // yields 0.
        bundle.putInt("group_position", group.getPosition());
        return bundle;
    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        // Get group extras
        Bundle extras = taskParams.getExtras();
        Group group = null;

        // All four keys must be present; missing extras leave group null and the task fails.
        if (extras != null && extras.containsKey("group_type") && extras.containsKey
                ("group_owner_id") && extras.containsKey("group_id") && extras.containsKey
                ("group_label")){
            group = new Group(Group.Type
                    .values()[extras.getInt("group_type")], extras.getLong
                    ("group_owner_id"), extras.getLong("group_id"), extras.getString
                    ("group_label"), extras.getInt("group_position"));
        }

        if (group == null) {
            return GcmNetworkManager.RESULT_FAILURE;
        }

        // check if connected to correct network type
        if (SettingsActivity.isColumnRefreshWifiOnly(this.getApplicationContext(), group)) {
            if (!NetworkUtils.isOnWifi(this.getApplicationContext())) {
                return GcmNetworkManager.RESULT_FAILURE;
            }
        } else {
            if (!NetworkUtils.isOnline(this.getApplicationContext())) {
                return GcmNetworkManager.RESULT_FAILURE;
            }
        }

        // The refresh runs on the task's worker thread with this service as the context.
        if (ColumnRefresh.refreshColumn(ColumnRefreshIntentService.this, group)) {
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        // or failure if there was an error
        return GcmNetworkManager.RESULT_FAILURE;
    }

}

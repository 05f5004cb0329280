package com.jv.materialfalcon.notif;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.jv.materialfalcon.activity.SettingsActivity;
import com.jv.materialfalcon.data.InteractionsRefresh;
import com.jv.materialfalcon.util.NetworkUtils;

/**
 * Background task that refreshes interactions, skipping the run when the required network is
 * absent.
 */
public class RefreshIntentService extends GcmTaskService {
    
    /**
     * Task run when refreshing interactions
     *
     * @param taskParams the service parameters
     * @return int for the result of the run (success or failed)
     */
    @Override
    public int onRunTask(TaskParams taskParams) {

        // by default, the notif is shown
        boolean noNotif = false;

        // Without extras, noNotif stays false and the refresh may notify.
        if (taskParams.getExtras() != null) {
            // Get extra NO_NOTIF
            final Bundle extras = taskParams.getExtras();

            noNotif = extras.getBoolean("extra_no_notif", false);
        }

        // check if connected to correct network type
        if (SettingsActivity.isInteractionsRefreshWifiOnly(this.getApplicationContext())) {
            // A failed network check is reported as a task failure.
            if (!NetworkUtils.isOnWifi(this.getApplicationContext())) {
                return GcmNetworkManager.RESULT_FAILURE;
            }
        } else {
            if (!NetworkUtils.isOnline(this.getApplicationContext())) {
                return GcmNetworkManager.RESULT_FAILURE;
            }
        }

        // Reports success only when the refresh itself succeeds.
        if (InteractionsRefresh.refreshInteractions(RefreshIntentService.this, noNotif)) {
            return GcmNetworkManager.RESULT_SUCCESS;
        }

        // or failure if there was an error
        return GcmNetworkManager.RESULT_FAILURE;
    }
}

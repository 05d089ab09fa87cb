/*
 * A started service that logs an update request on its first start command and only logs "Already
 * updating" on any later one. The `isUpdating` flag is per service instance, and binding is not
 * supported.
 */
package com.pelnenor.ncheckcloud.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelnenor.ncheckcloud.util.LoggerUtil;

public class UpdateService extends Service {

    private static final String TAG = UpdateService.class.getSimpleName();
    private boolean isUpdating = false;
    /**
     * Intent whose action is the name of `DEVICE_UPDATE`, built once for the whole class.
     */
    private static Intent device_update_intent = new Intent(UpdateServiceEnum.DEVICE_UPDATE.name());


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with an exception, so callers can only use this through
        // `startService`.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.isUpdating) {
            LoggerUtil.log(TAG, "Already updating");
        }
        else {
            this.isUpdating = true;
            LoggerUtil.log(TAG, "Update device");
        }
        // The start mode is whatever the `Service` base class returns.
        return super.onStartCommand(intent, flags, startId);
    }

    public enum UpdateServiceEnum {
        DEVICE_UPDATE
    }
}

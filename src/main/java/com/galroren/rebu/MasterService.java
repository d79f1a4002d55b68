package com.galroren.rebu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, which the screens check for and tell of state changes by
 * broadcast (com.galroren.rebu.action.MASTER_SERVICE_RECEIVER).
 */
public class MasterService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

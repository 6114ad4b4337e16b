package com.cymelix.fugs.plugins.bg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the app's process running in the background until BackgroundMode stops it. */
public class BackgroundService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

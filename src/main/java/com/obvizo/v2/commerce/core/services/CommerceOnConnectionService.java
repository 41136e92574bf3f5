package com.obvizo.v2.commerce.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * Its only purpose is to update the server with local data, using the Commerce API (shouldn't run if NOT a commerce app)
 */
public class CommerceOnConnectionService extends Service {

    /**
     * Returns the superclass's start mode unchanged; the offline push is started from here, so it
     * runs on every start request the service receives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);

        // Commerce logic
        if (GBApiUserManager.isCommerceAPI()) {
            // Only commerce apps send offline data; any other app skips the repository call
            // entirely.
            CommerceRepository.getInstance().updateServerWithOfflineData();
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Starts commerce section preloading through CommerceCacheManager, but only when the app uses the
 * commerce API. The work is done in onCreate, before any intent is delivered, so it runs on the
 * main thread. onHandleIntent does nothing, so the service has no further work once its queue is
 * handled. startService launches it with the application context and an explicit intent.
 */
package com.obvizo.v2.commerce.core.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * Preloads the commerce sections when the service is created (commerce apps only).
 */
public class CommercePreloadService extends IntentService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public CommercePreloadService() {
        super("CommercePreloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(GBApiUserManager.isCommerceAPI())
        {
            CommerceCacheManager.getInstance().initPreloadSections();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public static void startService() {
        Context context = GBApplication.getAppContext();
        Intent intent = new Intent(context, CommercePreloadService.class);
        context.startService(intent);
    }
}

/*
 * Requests the available payment services with an authenticated GET on the shared thread pool. On
 * success, it gives the listener a GBPaymentServicesInfo built from the JSON body. The callback
 * runs on the worker thread. It happens only for a 2XX status with a non-empty body object; every
 * other outcome produces no callback.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.requests.interfaces.PaymentServicesInfosListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class PaymentAPIManager {

    private static final String TAG = PaymentAPIManager.class.getSimpleName();

    public static void getPaymentInfos(PaymentServicesInfosListener listener) {

        ThreadPoolExecutor executor = GBThreadPoolExecutor.instance();
        PaymentInfosRunnable r = new PaymentInfosRunnable(listener);
        executor.execute(r);
    }

	private static class PaymentInfosRunnable extends DownloadRunnable {

        private PaymentServicesInfosListener mListener;

        PaymentInfosRunnable(PaymentServicesInfosListener listener) {

            super(0, CommerceAPIUtils.getPaymentApiAvailableServicesUrl());

            mListener = listener;

        }

        @Override
        public void run() {

            final HttpResultAuth response = AuthJWTRequests.get(mUrl, null);

            if (!response.is2XX()) {
                // A failed status returns silently, with no log and no notification.
                return;
            }

            try {

                final JSONObject jsonObject = response.getJsonBody();

                // An empty object is treated as no data and is not passed on.
                if (jsonObject.length() > 0) {

                    notifyRequestSuccess(new GBPaymentServicesInfo(jsonObject));
                }

            } catch (Exception e) {

                GBLog.e(TAG, "error while parsing json while getting payment infos", e);
            }

        }

        private void notifyRequestSuccess(GBPaymentServicesInfo paymentServicesInfo) {
            mListener.onPaymentServicesInfos(paymentServicesInfo);
        }

    }

}

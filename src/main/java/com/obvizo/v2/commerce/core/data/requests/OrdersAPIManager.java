/*
 * Fetches orders with an authenticated GET and passes the parsed result to a
 * CommerceAPIManagerListener. Both entry points run the same AsyncTask. The request runs in
 * doInBackground, an OrderListAPIResponse parses the reply, and onPostExecute delivers it on the
 * main thread. The isArray flag chooses between a paged list read from "results" and a single
 * order object.
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.os.AsyncTask;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.OrderListAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;

public class OrdersAPIManager {

	private static final String TAG = OrdersAPIManager.class.getSimpleName();

	public static void getOrderList(CommerceAPIManagerListener listener, String url) {
		// AsyncTask.execute belongs on the main thread, and a new task is built for every call
		// because an AsyncTask can run only once.
		OrdersListAsynckTask task = new OrdersListAsynckTask(listener, url, true);
		task.execute();
	}

	public static void getOrderDetails(CommerceAPIManagerListener listener, String url) {
		OrdersListAsynckTask task = new OrdersListAsynckTask(listener, url, false);
		task.execute();
	}


	private static class OrdersListAsynckTask extends AsyncTask<Void, Void, CommerceAPIResponse> {

		private CommerceAPIManagerListener listener;
		private String url;
		private boolean isArray;

		OrdersListAsynckTask(CommerceAPIManagerListener listener, String url, boolean isArray) {
			this.listener = listener;
			this.url = url;
			this.isArray = isArray;
		}

		@Override
		protected CommerceAPIResponse doInBackground(Void... voids) {

			new ArrayList<GBOrder>();
			HttpResultAuth response;

			try {

				response = AuthJWTRequests.get(url, null);

				if (!response.is2XX()) {
					GBLog.w(TAG, "Impossible to do OrdersListAsynckTask");
					// Both a non-2XX status and any exception end with a null result, so the
					// listener must handle null rather than expect an error-filled response.
					return null;
				}

				return handleAPIResponse(response, GBOrder.class, isArray, new OrderListAPIResponse());

			} catch (Exception e) {
				GBLog.e(TAG, "Error while OrdersListAsynckTask ", e);
			}

			return null;

		}

		private CommerceAPIResponse handleAPIResponse(HttpResultAuth response, Class modelClass, boolean isArray, CommerceAPIResponse responseApi) {
			return responseApi.handleAPIResponse(response,modelClass,isArray);
		}

		@Override
		protected void onPostExecute(CommerceAPIResponse result) {

			if(listener != null) {
				listener.onRequestResponse(result);
			}

		}

	}

}

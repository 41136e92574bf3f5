/*
 * Fetches geographic region lists from the commerce backend off the calling thread and returns
 * them through GeoAPIManagerListener. Each request builds a GeoRunnable from a GeoAPIUtils URL and
 * runs it on the shared GBThreadPoolExecutor. The runnable may answer from CommerceCacheManager
 * first. Otherwise it downloads the data, parses the "results" array into GBGeoRegion objects,
 * optionally stores the list, and then notifies the listener. Only the shipping countries request
 * is set up to use the in-memory cache.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoAPIManager {

	private static final String TAG = GeoAPIManager.class.getSimpleName();

	private static GeoAPIManager mInstance = null;

	/**
	 * Lazily creates the single instance; synchronized so two concurrent first calls cannot each
	 * build one.
	 */
	public static synchronized GeoAPIManager instance() {

		if(mInstance == null) {
			mInstance = new GeoAPIManager();
		}

		return mInstance;
	}

	private GeoAPIManager() {
	}


	public interface GeoAPIManagerListener {

		/**
		 * The flag lets one listener tell the two requests apart: true for shipping countries,
		 * false for one country's states. It is invoked from run(), on the thread that executes
		 * the task.
		 */
		public void onRequestResponse(List<GBGeoRegion> list, boolean areCountriesList);

	}


	public void getShippingCountries(GeoAPIManagerListener listener) {

		ThreadPoolExecutor executor = GBThreadPoolExecutor.instance();

		GeoRunnable r = new GeoRunnable(GeoAPIUtils.getShippingCountriesUrl(), listener, true);
		// Once a non-empty country list has been stored in memory, later calls are answered
		// without a network request.
		r.saveInMemoryCache();

		executor.execute(r);

	}

	public void getStates(GeoAPIManagerListener listener, String countryId) {

		ThreadPoolExecutor executor = GBThreadPoolExecutor.instance();

		GeoRunnable r = new GeoRunnable(GeoAPIUtils.getRegionsUrl(countryId), listener, false);

		executor.execute(r);

	}


	private class GeoRunnable extends DownloadRunnable {

		/**
		 * Held weakly so a pending request does not keep the listener alive; if it has been
		 * collected, the result is dropped.
		 */
		private WeakReference<GeoAPIManagerListener> mListenerRef;
		private boolean mIsCountries;
		private boolean mSaveInMemoryCache;
		private boolean mSaveInCache;

		GeoRunnable(String url, GeoAPIManagerListener listener, boolean isCountries) {
			super(0, url);
			mListenerRef = new WeakReference<>(listener);
			mIsCountries = isCountries;
		}


		public GeoRunnable saveInMemoryCache() {
			mSaveInMemoryCache = true;
			return this;
		}


		@Override
		public void run() {

			if(this.mSaveInCache && this.mIsCountries) {
				JSONObject jsonObject = CommerceCacheManager.getInstance().getGeoCountriesJsonIfValid();

				if(jsonObject != null) {
					notifyRequestFinished(parseJson(jsonObject), this.mIsCountries);

					return;
				}
			}


			// An empty list from memory counts as a miss and falls through to the network.
			if(this.mSaveInMemoryCache && this.mIsCountries) {
				List<GBGeoRegion> regionsList = CommerceCacheManager.getInstance().getGeoCountriesFromMemory();

				if(!regionsList.isEmpty()) {

					notifyRequestFinished(regionsList, this.mIsCountries);

					return;
				}
			}

			HttpResult response = GBNetworkManager.instance().get(mUrl, null);


			try {
				// A non-2XX status is only logged, and the listener is not called at all.
				if (response.is2XX()) {

					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));

					} catch (Exception e) {
						// An unreadable body becomes an object with no "results" key, so parseJson
						// yields an empty list and the listener still gets a callback.
						jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
					}

					try {

						GBLog.d(TAG, jsonObject.toString());

						List<GBGeoRegion> list = parseJson(jsonObject);

						if(this.mSaveInCache) {
							CommerceCacheManager.getInstance().saveGeoCountriesJson(jsonObject);
						}

						if(this.mSaveInMemoryCache) {
							CommerceCacheManager.getInstance().saveGeoCountriesInMemory(list);
						}

						notifyRequestFinished(list, this.mIsCountries);


					} catch (Exception e) {

						GBLog.e(TAG, "error while parsing json while geo", e);

					}

				} else {
					GBLog.e(TAG, "error in geo request");
				}

			} catch (Exception e) {

				GBLog.e(TAG, "Error while doInternCreate ", e);
			}

		}

		private void notifyRequestFinished(List<GBGeoRegion> list, boolean areCountriesList) {

			if(mListenerRef.get() != null) {
				mListenerRef.get().onRequestResponse(list, areCountriesList);
			}

		}

		/**
		 * When "results" is absent the returned list is empty rather than null.
		 */
		private List<GBGeoRegion> parseJson(JSONObject jsonResponse) {

			List<GBGeoRegion> list = new ArrayList<>();

			if ((jsonResponse.has("results"))) {

				JSONArray resultsId = jsonResponse.optJSONArray("results");

				for(int y = 0; y < resultsId.length(); y++) {

					list.add(new GBGeoRegion(resultsId.optJSONObject(y)));

				}
			}

			return list;

		}

	}



}

/*
 * Runs commerce search requests off the main thread through one shared instance and hands the
 * results to a listener on the UI thread. A search or load-more call first cancels the pending
 * task. Its background step then disconnects any connection still recorded in lastUrlRequest
 * before issuing its own GET and recording that URL. When a response carries a no-cache URL, that
 * first response is published as progress and a second GET supplies the final result. Listeners
 * are held weakly, so a collected listener simply receives nothing.
 */
package com.obvizo.v2.commerce.core.search;

import android.os.AsyncTask;
import android.os.Build;

import com.obvizo.v2.core.common.utils.ParamsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommerceSearchManagerAPI {
	
	public interface OnSearchAPIResponse {
		public void onAPIResponse(GBCommerceSearchResponseData response, boolean isLoadMore);
	}
	
	/**
	 * Created on the first getInstance call and then reused, so the pending task and the last URL
	 * are shared by every caller.
	 */
	private static CommerceSearchManagerAPI instance;
	/**
	 * Holds the task started most recently; a new request cancels it through forceStopLastRequest.
	 */
	private AsyncTask mPendingAsyncTask;
	
	/**
	 * URL of the request in flight, or null once it has finished or been disconnected;
	 * disconnectLastRequest uses it to close that connection.
	 */
	private String lastUrlRequest;
	
	private  CommerceSearchManagerAPI(){
	}
	
	public static CommerceSearchManagerAPI getInstance() {
		if(instance == null)
			instance = new CommerceSearchManagerAPI();
		return instance;
	}

	private String getAPISearchURL(String sectionId) {
		return "https://commerce.shop-api.example/commerceapi/v1.3/front/" + Settings.getWebzineid() + "/items/";
	}

	private Map<String, String> getAPISearchParams(String sectionId,
			String typeSearch, String keywords) {
		Map<String, String> extraParams = new HashMap<String, String>();

		// Runs of whitespace become single commas, so "red  silk shirt" is sent as
		// "red,silk,shirt". A string that fails isStringValid is passed unchanged.
		extraParams.put("keyword",
				Utils.isStringValid(keywords) ? keywords.replaceAll("\\s+", ",") : keywords);

		// The collection filter is added only when the section lists searchable collections;
		// otherwise the search is not limited by collection.
		Set<String> collections = Settings.getGbsettingsSectionsSearchablecollectionsids(sectionId);
		if (collections != null && !collections.isEmpty()) {
			extraParams.put("collection", ParamsUtils.getArrayParamsAsMultipleValues(collections));
		}
		
		return extraParams;
	}
	
	public GBCommerceSearchResponseData doGetSearchResults(String sectionId, String apiUrl, String typeSearch, String keywords, boolean addExtraSearchParams) {
		// The URL is recorded before the blocking GET, so a later request can disconnect this one
		// while it waits.
		lastUrlRequest = apiUrl;
		HttpResult httpResult = GBNetworkManager.instance().get(apiUrl, addExtraSearchParams ? getAPISearchParams(sectionId, typeSearch, keywords) : null, null, -1);
		GBCommerceSearchResponseData response = new GBCommerceSearchResponseData(httpResult);
		response.setSearchKeywords(keywords);
		return response;
		
	}

	/**
	 * Fetches next-page and no-cache URLs exactly as given, with no query params. The keywords are
	 * copied onto the response so a later load-more can reuse them.
	 */
	public GBCommerceSearchResponseData doGetSearchResults(String nextPageUrl, String keywords) {
		lastUrlRequest = nextPageUrl;
		HttpResult httpResult = GBNetworkManager.instance().get(nextPageUrl,null, null, 60000);
		GBCommerceSearchResponseData response = new GBCommerceSearchResponseData(httpResult);
		response.setSearchKeywords(keywords);
		
		return response;
	}
	
	public void executeSearchRequest(final String sectionId, final String typeSearch, final String keywords, final OnSearchAPIResponse listener, final boolean addExtraParamsToForceUseOfLastCommand) {
		final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(listener);
		
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the older search
		// does not deliver its final result after this one starts.
		forceStopLastRequest();
		AsyncTask<Object, GBCommerceSearchResponseData, GBCommerceSearchResponseData> asyncTask = new AsyncTask<Object, GBCommerceSearchResponseData, GBCommerceSearchResponseData>() {
			@Override
			protected GBCommerceSearchResponseData doInBackground(Object... params) {
				// Runs on the worker thread; it closes whatever connection is still recorded and
				// then clears the record.
				disconnectLastRequest();
				
				GBCommerceSearchResponseData response = doGetSearchResults(sectionId, getAPISearchURL(sectionId), typeSearch, keywords, true);
				
				// Deliver the first response, then refetch from the no-cache URL
				if(Utils.isStringNonNull(response.getNoCacheUrl())) {
					publishProgress(response);
					response = doGetSearchResults(response.getNoCacheUrl(), keywords);
				}
				
				return response;
			}
			
			@Override
			protected void onProgressUpdate(GBCommerceSearchResponseData... values) {
				super.onProgressUpdate(values);
				if(wrListener!= null && wrListener.get() != null) {
					if(values!= null && values.length > 0) {
						GBCommerceSearchResponseData response = values[0];
						// Only a successful early response is shown; a failed one is left for the
						// final result.
						if(response.isOk()) {
							wrListener.get().onAPIResponse(response, false);
						}
					}
				}
			}
			
			@Override
			protected void onPostExecute(GBCommerceSearchResponseData result) {
				if(wrListener!= null && wrListener.get() != null) {
					// The final result is delivered whether or not it is ok, always with
					// isLoadMore false.
					wrListener.get().onAPIResponse(result, false);
				}
				// Clearing lastUrlRequest leaves the next request with nothing to disconnect.
				cleanRequest();
				super.onPostExecute(result);
			}
		};
		mPendingAsyncTask = asyncTask;
		if (mPendingAsyncTask != null) {
			// From Honeycomb on, tasks run serially by default, and the thread pool executor lets
			// this search run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				mPendingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				mPendingAsyncTask.execute();
		}
	}
	
	public void executeLoadMoreRequest(final GBCommerceSearchResponseData lastSearchResponse, final OnSearchAPIResponse listener) {
		final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(listener);
		// With no previous response or no next-page URL there is nothing to load, and no task is
		// started or cancelled.
		if(lastSearchResponse != null && Utils.isStringNonNull(lastSearchResponse.getNextPage())) {
			forceStopLastRequest();
			mPendingAsyncTask = new AsyncTask<Void, GBCommerceSearchResponseData,GBCommerceSearchResponseData>() {
				@Override
				protected GBCommerceSearchResponseData doInBackground(Void... params) {
					disconnectLastRequest();
					
					GBCommerceSearchResponseData response = doGetSearchResults(lastSearchResponse.getNextPage(), lastSearchResponse.getSearchKeywords());
					
					if(Utils.isStringNonNull(response.getNoCacheUrl())) {
						publishProgress(response);
						// The keywords come from this page's response, which carries the ones set
						// on the previous response.
						response = doGetSearchResults(response.getNoCacheUrl(), response.getSearchKeywords());
					}
					
					return response;
				}
				
				@Override
				protected void onProgressUpdate(GBCommerceSearchResponseData... values) {
					super.onProgressUpdate(values);
					if(wrListener!= null && wrListener.get() != null) {
						if(values!= null && values.length > 0) {
							GBCommerceSearchResponseData response = values[0];
							// Unlike the search path, the early response is passed on without an
							// isOk check and is flagged as load-more.
							wrListener.get().onAPIResponse(response, true);
						}
					}
				}
				
				@Override
				protected void onPostExecute(GBCommerceSearchResponseData result) {
					if(wrListener!= null && wrListener.get() != null) {
						wrListener.get().onAPIResponse(result, true);
					}
					
					cleanRequest();
					super.onPostExecute(result);
				}
			}.execute();
		}
	}
	
	private void disconnectLastRequest(){
		if(Utils.isStringNonNull(lastUrlRequest)){
			GBNetworkManager.instance().disconnectHTTPConnection(lastUrlRequest);
			cleanRequest(); 
		}
	}
	
	private void forceStopLastRequest(){
		if (mPendingAsyncTask != null) {
			// A task that has finished or was already cancelled is left alone. cancel(true) also
			// interrupts the worker thread, which can cut short a blocking GET.
			if(mPendingAsyncTask.getStatus() != AsyncTask.Status.FINISHED && !mPendingAsyncTask.isCancelled())
				mPendingAsyncTask.cancel(true);
		}
		
		// The field is cleared in every case, so it never points at a task that was stopped.
		mPendingAsyncTask=null;
	}
	
	private void cleanRequest(){
		lastUrlRequest = null;
	}
}

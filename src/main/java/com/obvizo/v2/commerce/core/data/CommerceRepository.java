package com.obvizo.v2.commerce.core.data;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.OrderListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogProductAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.OrdersAPIManager;
import com.obvizo.v2.commerce.core.data.requests.PaymentAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.data.OptionValuesAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.PaymentServicesInfosListener;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.repository.RepositoryDataManager;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *        Commerce Repository, that is used in order to manage all user informations, catalog, product details, etc...
 *                        and make the link between the local cache and server requests
 *
 *              Live Datas in this class will be the one used to notify UI whenever data has changed.
 *              All cache and Server Requesting management will be done from here.
 */
public class CommerceRepository extends RepositoryDataManager
{
    private static final String TAG = CommerceRepository.class.getSimpleName();
    private static CommerceRepository mInstance = null;

    // Keys datas
    private MutableLiveData<GBCommerceBaseInfos> mCommerceInfos;
    private MutableLiveData<GBPaymentServicesInfo> mPaymentServices;

    private CommerceBagRepositoryData mBagRepository;
    private MutableLiveData<GBPaymentResponse> mPaymentResponse;

    private CommerceRepository()
    {
        initLiveDatas();
    }

    private void initLiveDatas()
    {
        mCommerceInfos = new MutableLiveData<>();
        new MutableLiveData<>();
        mPaymentServices = new MutableLiveData<>();
        mBagRepository = new CommerceBagRepositoryData();
        mPaymentResponse = new MutableLiveData<>();

        // Loads only run for commerce API users. For other users the live data stay empty until a
        // load is called explicitly.
        if (GBApiUserManager.isCommerceAPI()) {
            loadCommerceBaseInfos();
            loadCommerceBag();
        }
    }

    public static CommerceRepository getInstance()
    {
        // Double-checked lazy creation. The constructor starts the commerce info and bag loads
        // when the commerce API is active.
        if(mInstance == null)
        {
            synchronized (CommerceRepository.class)
            {
                if(mInstance == null)
                {
                    mInstance = new CommerceRepository();
                }
            }
        }

        return mInstance;
    }

    // Getters
    public LiveData<GBCommerceBaseInfos> getCommerceInfos()
    {
        return mCommerceInfos;
    }

    public void loadCommerceBaseInfos()
    {
        CatalogAPIManager.getCommerceInfos(new CommerceAPIManagerListener<GBCommerceBaseInfos>()
        {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBCommerceBaseInfos> response)
            {
                // Failures leave the previous commerce infos in place.
                if(response.isSuccess())
                    mCommerceInfos.postValue(response.getDataResponse());
            }
        });
    }

    public void removeProductsNotFoundBag(List<String> productIds, CommerceAPIManagerListener apiManagerListener) {
        // Nothing is sent when no bag is loaded or the id list is null. Each id is sent as a PATCH
        // with quantity 0, one request per product, all sharing the same listener.
        if (mBagRepository.getGbBagLive().getValue() != null && productIds != null) {
            // remove products from bag
            for (String productId : productIds) {
                BagAPIManager.addToCart(productId, 0, BagRequestType.PATCH, apiManagerListener);
            }
        }
    }

    public void loadCommerceBag()
    {
        if(GBApiUserManager.isCommerceAPI())
        {
            // The bag is seeded from the local cache only when no bag value exists yet, so a bag
            // already in memory is kept.
            if (mBagRepository.getGbBagLive().getValue() == null)
                mBagRepository.setGBBag(CommerceCacheManager.getInstance().getCommerceBag());

            // While offline changes are pending, the server bag is not fetched, because it would
            // not reflect them. The current value is set again instead so observers are notified.
            if(!mBagRepository.hasOfflineItems()) {
                BagAPIManager.getBag(new CommerceAPIManagerListener<GBBag>() {
                    @Override
                    public void onRequestResponse(CommerceAPIResponse<GBBag> response) {
                        if(response.isSuccess()) {
                            GBBag bag = response.getDataResponse();
                            mBagRepository.setGBBag(bag);
                        } else {
                            BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());
                            // On failure the current bag is set again so observers still get an
                            // update after the error banner.
                            mBagRepository.setGBBag(mBagRepository.getGbBagLive().getValue());
                        }
                    }
                });
            } else
                mBagRepository.setGBBag(mBagRepository.getGbBagLive().getValue());

        }
    }

    public LiveData<GBPaymentServicesInfo> getPaymentServices()
    {
        return mPaymentServices;
    }

    /**
     * Get the remaining stock for the bag variant linked to the variantId, -2 if it is not in the bag or has no stock limit
     */
    public int getAvailableStockForBagVariant(String variantId)
    {
        List<GBBagVariant> list = new ArrayList<>();
        // Bag items are read from the current bag value; a missing bag or a null item list is
        // replaced by an empty list, so the loop ends at once and -2 is returned.
        GBBag bag = mBagRepository.getGbBagLive().getValue();
        for (GBBagVariant item : bag != null && bag.getItems() != null ? bag.getItems() : list) {
            // A stock of -1 is skipped, so a variant with no stock limit also falls through to the
            // -2 result.
            if (item.getVariant().getId().equals(variantId) && item.getVariant().getStock() != -1) {
                // Remaining stock is stock minus the quantity already in the bag. For example,
                // stock 10 with 3 in the bag gives 7. The result can be zero or negative if the
                // bag holds more than the stock.
                return item.getVariant().getStock() - item.getQuantity();
            }
        }
        return -2;
    }
    /*--------------------------------------------------------Requests---------------------------------------------------------*/
    public void loadPaymentServices()
    {
        PaymentAPIManager.getPaymentInfos(new PaymentServicesInfosListener()
        {
            @Override
            public void onPaymentServicesInfos(GBPaymentServicesInfo paymentServicesInfo)
            {
                mPaymentServices.postValue(paymentServicesInfo);
            }
        });
    }

    /**
     *         Retrieve the products to be displayed on Catalog and Category
     */
    public void loadProducts(final String sectionId, final int pageRequested, final CommerceFilters filters, final boolean resetRepository, final boolean skipCache)
    {
        final CatalogListRepositoryData catalogListRepositoryData = getCatalogListRepositoryData(sectionId, false);
        catalogListRepositoryData.setIsLoading(true);

        CatalogAPIManager.getProducts(CatalogAPIManager.getProductsURL(sectionId, pageRequested, filters), new CommerceAPIManagerListener<GBVariant>()
        {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBVariant> response)
            {
                // The repository is looked up again inside the callback instead of reusing the
                // captured one. A reset between request and reply therefore writes into the
                // current repository for this section.
                CatalogListRepositoryData catalogRepoData = getCatalogListRepositoryData(sectionId, false);

                if(response.isSuccess())
                {
                    catalogRepoData.setHasMorePages(Utils.isStringNonNull(response.getNextPage()));
                    catalogRepoData.addLoadedVariants(response.getListDataResponse(), pageRequested, resetRepository);

                    // The total count comes from a different response type for a server reply and
                    // for a cache reply. Any other response type leaves the total unchanged.
                    if(response instanceof CatalogListProductsAPIResponse) // Check the instanceOf to know the result count (requested count VS cache count)
                    {
                        catalogRepoData.setTotalVariants(((CatalogListProductsAPIResponse) response).getCount());
                    }
                    else if(response instanceof CacheCommerceAPIResponse)
                    {
                        catalogRepoData.setTotalVariants(((CacheCommerceAPIResponse) response).getCount());
                    }
                }

                // Cache responses may reach this listener before the server one, so the loading
                // flag is only cleared by the non-cache response. A cached result still fills the
                // list.
                if(!response.isCache()) // Don't handle the error on cache
                {
                    catalogRepoData.setIsLoading(false);
                }
            }
        }, sectionId, skipCache, skipCache, false);
    }

    public void loadOptionValues(final String sectionId)
    {
        CatalogAPIManager.getOptionValues(CatalogAPIManager.getOptionValuesURL(sectionId), sectionId, new CommerceAPIManagerListener()
        {
            @Override
            public void onRequestResponse(CommerceAPIResponse response)
            {
                CatalogListRepositoryData catalogRepoData = getCatalogListRepositoryData(sectionId, false);

                // Option values are posted only when the response is a success of the option
                // values type; any other reply is ignored.
                if(response.isSuccess() && response instanceof OptionValuesAPIResponse)
                    catalogRepoData.postOptionValues(((OptionValuesAPIResponse) response).getMapOptions());
            }
        });
    }

    /**
     *             Load Product Details, needed for 'select' Variant on Product Details
     */
    public void loadVariantDetails(final String productId, final String variantId)
    {
        loadVariantDetails(productId, variantId, new CommerceAPIManagerListener()
        {
            @Override
            public void onRequestResponse(CommerceAPIResponse response)
            {
                // The repository key is derived from the product id, matching how the add-to-cart
                // callback keys the same repository.
                CatalogProductDetailsRepositoryData productDetailsRepo = getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);

                if(response.isSuccess())
                    productDetailsRepo.selectVariant((GBVariant) response.getDataResponse());
                else
                    productDetailsRepo.notifyFailedLoadingProductLoading(productId);
            }
        });
    }

    public void loadVariantDetails(final String productId, final String variantId, CommerceAPIManagerListener commerceAPIManagerListener)
    {
        CatalogProductAPIManager.getVariantDetails(CatalogProductAPIManager.getVariantDetailsURL(productId, variantId), commerceAPIManagerListener);
    }

    /**
     *             Add To cart, will do display the info banner after success or failed
     */
    public void addToCartRequest(GBVariant variant, int quantityChanged, BagActionType bagActionType)
    {
        addToCartRequest(variant, quantityChanged, BagRequestType.PUT, bagActionType);
    }

    public void addToCartRequest(GBVariant variant, int quantityChanged, BagRequestType requestType, BagActionType bagActionType)
    {
        // The same value is used as the quantity shown and the quantity sent, and the request is
        // treated as a live one.
        addToCartRequest(variant, quantityChanged, quantityChanged, requestType, false, bagActionType, null);
    }

    public void addToCartRequest(GBBagVariant gbBagVariant, BagRequestType requestType, BagActionType bagActionType)
    {
        // The quantity shown is the changed amount, while the request sends the full bag quantity
        // for this variant.
        addToCartRequest(gbBagVariant.getVariant(), gbBagVariant.getQuantityChanged(), gbBagVariant.getQuantity(), requestType, gbBagVariant.isOffline(), bagActionType, null);
    }

    /**
     * Add a GBVariant to cart. it can be made on offline mode, or for bag updating via bag page
     * @param variant GBVariant to be added to cart
     * @param quantityToShow quantity to show to the user
     * @param quantity Quantity to add to the cart for this GBVariant
     * @param requestType Type of addToCart request
     * @param isFromOffline Is this request from offline mode
     * @param bagActionType Action of the GBVariant
     */
    public void addToCartRequest(final GBVariant variant, final int quantityToShow, final int quantity, final BagRequestType requestType, final boolean isFromOffline, final BagActionType bagActionType, final CommerceAPIManagerListener commerceAPIManagerListener)
    {
        // The loading flag is cleared in the response callback on every path, including failures.
        mBagRepository.setIsLoadingDisplayed(true);
        BagAPIManager.addToCart(variant.id, quantity, requestType, new CommerceAPIManagerListener()
        {
            // Kept as a field of the listener, not a local, so the posted Runnable below reads the
            // final value, including the offline override set after the request result.
            boolean isSuccess = false;
            @Override
            public void onRequestResponse(CommerceAPIResponse response)
            {
                if (commerceAPIManagerListener != null)
                    commerceAPIManagerListener.onRequestResponse(response);

                // The product details repository is fetched with creation enabled, so this never
                // returns null; it is used below to clear the adding-to-cart flag.
                CatalogProductDetailsRepositoryData repositoryData = getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(((AbsCommerceBaseModel) variant.product).id), false);
                isSuccess = response.isSuccess();
                if (isSuccess) { // On Request is a success
                    if (isFromOffline) { // Is from the offline bag feature
                        mBagRepository.removeFromOfflineData(variant.id);
                    }
                    // The bag is reloaded from the server only once no offline rows remain. While
                    // offline rows are being replayed, each success removes its row, and only the
                    // last one triggers the reload and clears the updating flag.
                    if (!mBagRepository.hasOfflineItems()) { // If nothing remains to be updated, We destroy the offline data update
                        loadCommerceBag(); // Update the bag data
                        mBagRepository.setIsUpdatingOfflineData(false);
                    }
                } else if (!GBNetworkManager.isNetworkAvailable() && !isFromOffline) {
                    mBagRepository.addToCartOfflineMode(quantity, variant, requestType, bagActionType);
                    isSuccess = true; // Bypass error message when offline mode is on
                } else if (GBNetworkManager.isNetworkAvailable() && isFromOffline){ // And there is a server request error
                    // We remove the offline data row if it fails with connection but was done from offline mode
                    mBagRepository.removeFromOfflineData(variant.id);
                    mBagRepository.setIsUpdatingOfflineData(false);
                }

                // On Bag action success, we display the success vibration
                if(isSuccess)
                  Utils.doVibration();

                // Display or hide the BannerMessage depending on the request result
                BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());

                // Banner display and hiding is posted to the main looper because this callback may
                // not run on the main thread. The flag resets below run right away, before the
                // posted banner code.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Replayed offline requests never show a success or error banner here;
                        // only live bag actions do.
                        if (!isFromOffline) { // We only display the error for the BannerMessage when the cart has been updated from product page
                            if (isSuccess) {
                                if (!isFromOffline && bagActionType == BagActionType.ADD) {
                                    BannerMessageManager.BannerMessageData bannerMessageData = new BannerMessageManager.BannerMessageData(Languages.getCommerceDetailsAddToCartSuccess(), BannerMessageManager.InfoBannerType.SUCCESS);
                                    BannerMessageManager.getInstance().displayMessage(bannerMessageData);
                                } else {
                                    BannerMessageManager.getInstance().hideBanner();
                                }
                            } else if (GBNetworkManager.isNetworkAvailable()) {
                                // The failure banner only shows when the network is available;
                                // offline failures have already been queued above.
                                BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, Languages.getCommerceDetailsAddToCartFailed());
                            }
                        }
                    }
                });
                repositoryData.setIsAddingToCartValue(false);
                mBagRepository.setIsLoadingDisplayed(false);
                // Goes through the singleton rather than the field directly; both refer to the
                // same bag repository unless resetData has replaced it in between.
                CommerceRepository.getInstance().getBagRepository().setIsBagEditingQuantity(false);
            }
        });
    }

    /**
     *         Load VariantOptions to GBVariant from the Dropdown Option selection, on the case of Toggle mode, tapping on an Option
     */
    public void loadVariantDetailsByOptionSelection(final String productId, final List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionsMap)
    {
        if(Utils.isStringValid(productId) && optionsMap != null)
        {
            CatalogProductAPIManager.getVariantDetails(CatalogProductAPIManager.getVariantDetailsByOptionSelectionURL(productId, optionsMap), new CommerceAPIManagerListener()
            {
                @Override
                public void onRequestResponse(CommerceAPIResponse response)
                {
                    CatalogProductDetailsRepositoryData productDetailsRepo = getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);

                    if(response.isSuccess())
                        productDetailsRepo.selectVariant((GBVariant) response.getDataResponse());
                    else
                        productDetailsRepo.selectVariant(null);
                }
            });
        }
        else
        {
            GBLog.e(TAG, "Invalid data on loading Variant Details by its Option selection");
        }
    }

    /**
     *   Retrieve the CatalogListRepositoryData, create one if not existing and skipCreation is false
     * @param skipCreation to false to create the Repo if don't exist
     */
    public CatalogListRepositoryData getCatalogListRepositoryData(String sectionId, boolean skipCreation)
    {
        String repositoryKey = CatalogAPIManager.getSectionCacheId(sectionId);

        CatalogListRepositoryData catalogListRepo = (CatalogListRepositoryData) getRepositoryData(repositoryKey);

        if(catalogListRepo == null && !skipCreation)
        {
            catalogListRepo = new CatalogListRepositoryData(repositoryKey);
            setRepositoryData(repositoryKey, catalogListRepo);
        }

        return catalogListRepo;
    }

    /**
     *    Retrieve the CatalogProductDetailsRepositoryData, create one if not existing and skipCreation is false
     * @param productId is the repository key of the product to retrieve the repository
     * @param skipCreation set to false to create the Repo if don't exist
     */
    public CatalogProductDetailsRepositoryData getProductDetailsRepositoryData(final String productId, boolean skipCreation)
    {
        CatalogProductDetailsRepositoryData catalogProductDetailsRepo = (CatalogProductDetailsRepositoryData) getRepositoryData(productId);

        if(catalogProductDetailsRepo == null && !skipCreation)
        {
            catalogProductDetailsRepo = new CatalogProductDetailsRepositoryData(productId);
            setRepositoryData(productId, catalogProductDetailsRepo);
        }

        return catalogProductDetailsRepo;
    }

    public CommerceBagRepositoryData getBagRepository() {
        return mBagRepository;
    }

    /**
     * Update the server if data has been changed on Offline mode
     */
    public void updateServerWithOfflineData()
    {
        // With no network, nothing happens and the offline rows stay queued. Otherwise the
        // updating flag is set before the replay, and each row is sent with its stored request and
        // action type marked as offline.
        if (GBNetworkManager.isNetworkAvailable()) {
            mBagRepository.setIsUpdatingOfflineData(true);
            List<GBBagVariant> offlineData = mBagRepository.getListOfflineVariants();
            if (!offlineData.isEmpty()) {
                for (GBBagVariant item : offlineData) {
                    addToCartRequest(item, item.getOfflineRequestType(), item.getOfflineBagActionType());
                }
            }
        }
    }

    /**
     * Reset repository data
     */
    public void resetData()
    {
        // Creates new live data and a new bag repository. Observers of the previous instances
        // receive no further updates and must get the live data again.
        initLiveDatas();
    }
    // Orders
    /**
     * Retrieve the OrderListRepositoryData, create one if not existing and skipCreation is false
     * @param sectionId is the key of the repository to retrieve
     * @param skipCreation set to false to create the Repo if don't exist
     */
    public OrderListRepositoryData getOrderRepositoryData(String sectionId, boolean skipCreation)
    {
        OrderListRepositoryData orderListRepositoryData = (OrderListRepositoryData) getRepositoryData(sectionId);

        if(orderListRepositoryData == null && !skipCreation)
        {
            orderListRepositoryData = new OrderListRepositoryData(sectionId);
            setRepositoryData(sectionId, orderListRepositoryData);
        }

        return orderListRepositoryData;
    }

    /**
     * Load the list of orders for the current user
     * @param sectionId is the key of the orders repository
     * @param pageRequested is the page to load
     * @param size is the number of orders to load
     * @param skipCache on the first page, show the cached list first and reset the loaded list if true
     */
    public void loadOrders(final String sectionId, final int pageRequested, final int size, final boolean skipCache)
    {
        final OrderListRepositoryData orderListRepositoryData = getOrderRepositoryData(sectionId, false);
        orderListRepositoryData.setIsLoading(true);

        String url = CommerceAPIUtils.getListOfOrdersUrl(pageRequested, size);

        // Looks up the same key as the repository fetched above, so both names refer to the same
        // repository object.
        final OrderListRepositoryData orderListRepositoryData1 = getOrderRepositoryData(sectionId, false);
        // Only the first page with skipCache set may show cached orders. This happens only when
        // the list is still null or empty, so data already on screen is never overwritten by
        // cache.
        if (pageRequested == 1 && skipCache) {
            if (orderListRepositoryData1.getOrders().getValue() == null || orderListRepositoryData1.getOrders().getValue().isEmpty()) { // First time on the page load
                // First, we try to get cache data to display
                JSONObject cacheOrdersObject = CommerceCacheManager.getInstance().getJsonWithFilename("orders_cache");
                if(cacheOrdersObject != null && cacheOrdersObject.length() > 0) {
                    CacheCommerceAPIResponse cacheCommerceAPIResponse = new CacheCommerceAPIResponse();
                    cacheCommerceAPIResponse.initDataWithJson(cacheOrdersObject, true, GBOrder.class);

                    // Cached orders are shown as a single page with no further pages, until the
                    // server reply sets the real paging state.
                    orderListRepositoryData1.setHasMorePages(false);
                    orderListRepositoryData1.addLoadedOrders(cacheCommerceAPIResponse.getListDataResponse(), pageRequested, true);
                }
            }
        }

        OrdersAPIManager.getOrderList(new CommerceAPIManagerListener<GBOrder>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBOrder> commerceAPIResponse) {
                // A null response still clears the loading flag, so the list does not stay in the
                // loading state forever.
                if(commerceAPIResponse == null) {
                    orderListRepositoryData.setIsLoading(false);
                    return;
                }

                if (commerceAPIResponse.isSuccess()) {
                    // 1st page and order list not empty, we save the data to cache
                    if (pageRequested == 1 && commerceAPIResponse.getListDataResponse() != null && !commerceAPIResponse.getListDataResponse().isEmpty()) {
                        CommerceCacheManager.getInstance().saveJsonWithFilename("orders_cache", commerceAPIResponse.getJsonResponse());
                    }
                    orderListRepositoryData.setHasMorePages(Utils.isStringNonNull(commerceAPIResponse.getNextPage()));
                    orderListRepositoryData.addLoadedOrders(commerceAPIResponse.getListDataResponse(), pageRequested, skipCache);
                }

                if(!commerceAPIResponse.isCache()) // Don't handle the error on cache
                {
                    orderListRepositoryData.setIsLoading(false);
                }
            }
        }, url);
    }

    /*--------------------------------------------------------Request Order Details---------------------------------------------------------*/
    public void loadOrderDetails(final MutableLiveData<GBOrder> orderLiveData, final String sectionId, String orderId) {
        String url = CommerceAPIUtils.getOrderDetailsUrl(orderId);
        OrdersAPIManager.getOrderDetails(new CommerceAPIManagerListener<GBOrder>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBOrder> commerceAPIResponse) {
                // A null or failed response posts null, so observers must handle a null order.
                if(commerceAPIResponse != null && commerceAPIResponse.isSuccess())
                    orderLiveData.postValue(commerceAPIResponse.getDataResponse());
                else
                    orderLiveData.postValue(null);
            }
        }, url);
    }

    public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    public void setPaymentResponse(GBPaymentResponse paymentResponse) {
        // Posted to the main looper because setValue must be called on the main thread; this
        // method can be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPaymentResponse.setValue(paymentResponse);
            }
        });
    }
}

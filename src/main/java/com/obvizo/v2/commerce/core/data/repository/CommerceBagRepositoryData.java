/*
 * Holds the shopping bag's in-memory state as LiveData: the bag, its id, its line items, loading
 * and quantity-editing flags, plus a pending order and a checkout error for payment. setGBBag
 * publishes a bag's id and items and caches it. Offline edits change the current item list in
 * place, mark lines offline, and go back through setGBBag. Quantity edits are batched: lines
 * collect in a map behind an 800 ms main-thread timer, then each is queued as a PATCH request on
 * CommerceRepository. Most setters use postValue, so getValue() read right after a set may still
 * return the previous value.
 */
package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommerceBagRepositoryData {

    private MutableLiveData<String> bagId = new MutableLiveData<>();
    /**
     * The constructor replaces this with a LiveData holding an empty list, so offline adds have a
     * list to append to before any bag is loaded.
     */
    private MutableLiveData<List<GBBagVariant>> listBagVariants = new MutableLiveData<>();
    private MutableLiveData<GBBag> gbBagLive ;

    private MutableLiveData<Boolean> isUpdatingOfflineData ;

    private MutableLiveData<Integer> notifyItemPositionRemoved;

    private MutableLiveData<Boolean> isLoadingDisplayed ;

    //Last status requested through setIsLoadingDisplayed, before postValue delivers it
    private boolean mLastLoadingStatus = false;


    //True while bag quantity updates are pending
    private MutableLiveData<Boolean> mIsBagEditingQuantity ;

    private MutableLiveData<Map<String,GBBagVariant>> bagItemsToUpdate ;

    private MutableLiveData<GBOrder> mPendingOrder;
    private ConsumableData<ErrorAPIResponse> mCheckoutError;
    private Boolean mPaymentFinish;


    private Handler mHandler ;


    public CommerceBagRepositoryData() {
        //instancié impérativement la liste pour l'utiliser lors de l'ajout au panier offline (dans le cas ou jamais aucun panier n'a été créé et instancié auparavant)

        this.listBagVariants = new MutableLiveData<List<GBBagVariant>>(new ArrayList<GBBagVariant>());
        gbBagLive = new MutableLiveData<>();

        this.isUpdatingOfflineData = new MutableLiveData<>() ;
        // postValue delivers later on the main thread, so getValue() is null until then.
        this.isUpdatingOfflineData.postValue(false);

        this.notifyItemPositionRemoved = new MutableLiveData<>() ;
        this.notifyItemPositionRemoved.postValue(null);

        // Set synchronously to false to match mLastLoadingStatus, so a first
        // setIsLoadingDisplayed(false) posts nothing.
        this.isLoadingDisplayed = new MutableLiveData<>(false);

        this.mIsBagEditingQuantity = new MutableLiveData<>();
        // Also posted asynchronously; isBagEditingQty treats the early null value as false.
        this.mIsBagEditingQuantity.postValue(false);

        // The map must be non-null from the start because addBagVariantToUpdate and the flush call
        // getValue() on it without a check.
        bagItemsToUpdate = new MutableLiveData<Map<String, GBBagVariant>>(new HashMap<String, GBBagVariant>());

        mPaymentFinish = false;


    }

    /**
     * Debounces quantity edits. Each call raises the editing flag, cancels the pending flush,
     * records the line and schedules a new flush 800 ms later. Example: calls at 0, 300 and 600 ms
     * give a single flush at about 1400 ms. The handler is bound to the main looper, so the flush
     * runs on the main thread whatever thread calls this.
     */
    public void addBagVariantToUpdate(GBBagVariant bagVariant) {

        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        CommerceRepository.getInstance().getBagRepository().setIsBagEditingQuantity(true);

        // A null token removes every callback and message on this handler, which drops the flush
        // scheduled by the previous call.
        mHandler.removeCallbacksAndMessages(null);

        // Keyed by bag variant id, so repeated edits of one line within the window keep only the
        // latest object. The map is set as the initial value in the constructor, so getValue()
        // returns it here.
        bagItemsToUpdate.getValue().put(bagVariant.id, bagVariant);


        Runnable rr = new Runnable() {
            @Override
            public void run() {

                updateBagVariantsPending();

            }
        };

        mHandler.postDelayed(rr, 800);


    }

    /**
     * Queues one PATCH UPDATE_QUANTITY request for each distinct variant id collected since the
     * last flush, then empties the map.
     */
    private void updateBagVariantsPending(){

        if ( !bagItemsToUpdate.getValue().isEmpty() ) {


            Iterator setIterator = bagItemsToUpdate.getValue().keySet().iterator();
            while (setIterator.hasNext()) {

                GBBagVariant bagVariantToUpdate = bagItemsToUpdate.getValue().get(setIterator.next());

                //Ajout de la request à la queue
                CommerceRepository.getInstance().addToCartRequest(bagVariantToUpdate, BagRequestType.PATCH, BagActionType.UPDATE_QUANTITY);
            }

            // Clearing after queuing keeps a later flush from sending the same lines again.
            bagItemsToUpdate.getValue().clear();

        }


    }

    /**
     * The bag itself is posted even when null, but the id, items and cache are only updated for a
     * non-null bag, so posting null leaves the previous id and item list in place.
     */
    public void setGBBag(GBBag bag){
        this.gbBagLive.postValue(bag);
        if (bag != null) {
            this.bagId.postValue(bag.getId());
            this.setListBagVariants(bag.getItems());

            //Enregistrement du bag en cache
            CommerceCacheManager.getInstance().saveCommerceBag(bag);
        }
    }


    /**
     * Returns false when the list has no value or no line is flagged offline.
     */
    public boolean hasOfflineItems(){
        if (getListBagVariants().getValue()!=null)
        for(GBBagVariant bagVariant : getListBagVariants().getValue()){
            if(bagVariant.isOffline()) return true ;
        }
        return false ;
    }

    /**
     * Mutates the list currently held in listBagVariants, matching lines by variant id without
     * regard to case. PUT adds qty to a matching line, PATCH replaces its quantity, and other
     * request types only update the offline flags. The result is floored at 0: a line of 2 with
     * PUT qty -3 gives -1, then 0. The loop does not stop at the first match, so every matching
     * line is changed. A new line keeps qty as passed, without that floor.
     */
    public void addToCartOfflineMode(int qty, GBVariant variant, BagRequestType requestType, BagActionType bagActionType ){
        //add el in local bag

        // if variant is already in local bag, increment item add qty only.
        List<GBBagVariant> listItemsUpdated = getListBagVariants().getValue();
        boolean alreadyHasBagVariant = false ;
        for(GBBagVariant bagVariant : listItemsUpdated) {
            if (bagVariant.getVariant().id.equalsIgnoreCase(variant.id)) {
                bagVariant.setOffline(true);
                bagVariant.setOfflineRequestType(requestType);
                bagVariant.setOfflineBagActionType(bagActionType);
                if(requestType==BagRequestType.PUT) {
                    //add qty to item if already exist in the bag
                    bagVariant.addQuantity(qty);
                }else if(requestType == BagRequestType.PATCH){
                    bagVariant.setQuantity(qty);
                }

                //handle qty <0
                if (bagVariant.getQuantity() < 0) bagVariant.setQuantity(0);

                alreadyHasBagVariant = true ;
            }
        }

        //if variant is not in local bag, add it to the list.
        if( !alreadyHasBagVariant ){
            GBBagVariant gbBagVariant = new GBBagVariant(qty, variant) ;
            gbBagVariant.setOffline(true) ;
            gbBagVariant.setOfflineRequestType(requestType);
            gbBagVariant.setOfflineBagActionType(bagActionType);
            listItemsUpdated.add(gbBagVariant) ;
        }

        // The changes are only republished and cached when a bag is already loaded; otherwise they
        // stay in the held list without a new post.
        updateListVariants(listItemsUpdated) ;
    }

    private void updateListVariants(List<GBBagVariant> listItems){
        GBBag gbBag = getGbBagLive().getValue();
        if(gbBag != null) {
            gbBag.setItems(listItems);
            setGBBag(gbBag);
        }

    }

    /**
     * Clears the offline flag on the first matching line and reposts the same list instance; the
     * line stays in the bag.
     */
    public void removeFromOfflineData(String idItem){


        List<GBBagVariant> listBagVariants = getListBagVariants().getValue();

        for ( GBBagVariant gbBagVariant : listBagVariants ) {
            if( gbBagVariant != null && gbBagVariant.getVariant() != null && gbBagVariant.getVariant().id.equalsIgnoreCase(idItem) ){
                gbBagVariant.setOffline(false);
                getListBagVariants().postValue(listBagVariants);
                break;
            }
        }

    }

    /**
     * Removes only the first line whose variant id matches, ignoring case, then reposts the same
     * list instance.
     */
    public void removeVariantFromLocalBag(String idItem){
        List<GBBagVariant> listBagVariants = getListBagVariants().getValue();

        for( Iterator<GBBagVariant> iterator = listBagVariants.listIterator(); iterator.hasNext() ; ){
            GBBagVariant gbBagVariant = iterator.next();
            if(gbBagVariant != null && gbBagVariant.getVariant().id.equalsIgnoreCase(idItem)) {
                iterator.remove();
                getListBagVariants().postValue(listBagVariants);
                break;
            }
        }

    }

    public void setNotifyItemPositionRemoved(int notifyItemPositionRemoved) {
        this.notifyItemPositionRemoved.postValue(notifyItemPositionRemoved);
    }

    public MutableLiveData<Integer> getNotifyItemPositionRemoved(){
        return notifyItemPositionRemoved;
    }

    /**
     * Builds a new list, but its elements are the same line objects, so changes to them show in
     * the bag.
     */
    public List<GBBagVariant> getListOfflineVariants() {

        List<GBBagVariant> listOfflineVariant = new ArrayList<>();

        if(getListBagVariants() != null && getListBagVariants().getValue() != null){
            for ( GBBagVariant B_bag : getListBagVariants().getValue() ) {
                if( B_bag.isOffline() ) listOfflineVariant.add(B_bag);
            }
        }

        return listOfflineVariant ;
    }

    public List<GBBagVariant> getListBagItems(){
        return this.getListBagVariants().getValue() ;
    }

    /**
     * Sums quantities of in-stock lines only. Example: a line of 2 in stock and a line of 3 out of
     * stock give 2.
     */
    public int getListBagCount() {
        int count = 0;

        for (GBBagVariant bagVariant : getListBagItems()){

            //Seules les variantes en stock sont comptées
            if ( bagVariant.getVariant().hasStock() ){ count += bagVariant.getQuantity(); }
        }

        return count;
    }

    public void setBagId(String bagId) {
        this.bagId.postValue(bagId);
    }

    public void setListBagVariants(List<GBBagVariant> listBagVariants) {
        this.listBagVariants.postValue(listBagVariants);
    }

    public MutableLiveData<String> getBagId() {
        return bagId;
    }

    public MutableLiveData<List<GBBagVariant>> getListBagVariants() {
        return listBagVariants;
    }

    public LiveData<GBBag> getGbBagLive() {
        return gbBagLive;
    }


    public void setIsUpdatingOfflineData(boolean isUpdating) {
        this.isUpdatingOfflineData.postValue(isUpdating);
    }


    public MutableLiveData<Boolean> getIsLoadingDisplayed() {
        return isLoadingDisplayed;
    }

    /**
     * Compares with mLastLoadingStatus instead of getValue() because a pending postValue is not
     * yet visible. Example: true, true, false posts true, then false.
     */
    public void setIsLoadingDisplayed(boolean status) {

        //Evite le double trigger sur le même status
        if(status != mLastLoadingStatus){
            mLastLoadingStatus = status;
            this.isLoadingDisplayed.postValue(status);
        }

    }

    public LiveData<Boolean> getIsBagEditingQuantity() {
        return mIsBagEditingQuantity;
    }


    /**
     * Returns false until a value has been delivered.
     */
    public boolean isBagEditingQty(){

        if ( mIsBagEditingQuantity!= null && mIsBagEditingQuantity.getValue() != null ) { return mIsBagEditingQuantity.getValue(); }
        else { return false; }

    }

    public void setIsBagEditingQuantity(boolean status) {

        this.mIsBagEditingQuantity.postValue(status);

    }

    //***
    //***Payment flow management
    //***

    public boolean hasPendingOrder(){

        // True only when a holder has been set and it currently holds an order.
        return (mPendingOrder!=null && mPendingOrder.getValue() != null);

    }

    public MutableLiveData<GBOrder> getPendingOrder() {
        return mPendingOrder;
    }

    /**
     * Replaces the holder itself, so observers attached to a previous holder receive no later
     * orders.
     */
    public void setPendingOrder(MutableLiveData<GBOrder> mOrder) {
        mPendingOrder = mOrder;
    }

    /**
     * Returns what consumeData gives for the stored wrapper, or null when no error holder was set.
     */
    public ErrorAPIResponse getCheckoutError() {
        if ( mCheckoutError != null ) {
            return mCheckoutError.consumeData();
        }
        else {
            return null;
        }
    }

    public void setCheckoutError(ConsumableData<ErrorAPIResponse> mError) {
        mCheckoutError = mError;
    }

    public Boolean isPaymentFinish() {
        return mPaymentFinish;
    }

    public void setPaymentFinish(boolean status) {
        mPaymentFinish = status;
    }


    /**
     * Tags the pending order with the payment method and checkout path, then reposts the same
     * order so observers are notified. Does nothing without a pending order.
     */
    public void registStartPaymentFlow(StatsManager.PaymentMethod pPaymentType, StatsManager.CheckoutPath pPath) {

        GBOrder order = (getPendingOrder()!= null)? getPendingOrder().getValue() : null;

        if ( order != null ) {
            order.setStatsPaymentMethod(pPaymentType).setStatsCheckoutPath(pPath);

            getPendingOrder().postValue(order);
        }

    }


    /*****************************************************************************************************************
     ********** GBBAG VARIANTS QUANTITY MANAGEMENT METHODS *********************
     *****************************************************************************************************************/

    /**
     * Get list of products/variations in GBBag which quantity is higher than stock available.
     * These products has a problem of quantity.
     */
    public static ArrayList<GBBagVariant> getNotEnoughQuantityProduct(List<GBBagVariant> listGbBagVariants) {

        ArrayList<GBBagVariant> mList = new ArrayList<>();

        for ( GBBagVariant bagVariant : listGbBagVariants ) {

            GBVariant gbVariant = bagVariant.getVariant();

            if ( gbVariant.hasStock() ) {

                int qty = bagVariant.getQuantity();
                int qtyStock = gbVariant.stock;

                // A line is listed when its quantity exceeds stock and stock is not -1. Example:
                // quantity 5 with stock 3 is listed; quantity 5 with stock -1 is not.
                if ( qty > qtyStock && qtyStock != -1 ) {

                    mList.add(bagVariant);

                }

            }

        }

        return mList;

    }

    /**
     * Some products in bag has not enough quantity.
     */
    public static boolean hasNotEnoughQuantityProduct(List<GBBagVariant> listGbBagVariants) {

        return !getNotEnoughQuantityProduct(listGbBagVariants).isEmpty();

    }

    /**
     * Get list of products/variations in GBBag which are out of serv.
     */
    public static ArrayList<GBBagVariant> getOutOfStockProducts(List<GBBagVariant> listGbBagVariants) {

        ArrayList<GBBagVariant> mList = new ArrayList<>();

        for ( GBBagVariant bagVariant : listGbBagVariants ) {

            if ( !bagVariant.getVariant().hasStock() ) { mList.add(bagVariant); }

        }

        return mList;

    }

    /**
     * Is there an out of stock product in the bag ?
     */
    public static boolean hasOutOfStockProduct(List<GBBagVariant> listGbBagVariants) {

        return !getOutOfStockProducts(listGbBagVariants).isEmpty();

    }

    /**
     * True if all Bag products are out of stock.
     */
    public static boolean isWholeBagOutOfStock(List<GBBagVariant> listGbBagVariants){

        // An empty list gives false; two lines both out of stock give true.
        return (getOutOfStockProducts(listGbBagVariants).size() == listGbBagVariants.size() && !listGbBagVariants.isEmpty());
    }


    /**
     * Sets each over-stock line to its getReal_qty() value and queues a PATCH request with the
     * REMOVE action for it.
     */
    public static void adjustBagQuantities(List<GBBagVariant> pListBagVariants) {

        List<GBBagVariant> mVariantsToJustify = getNotEnoughQuantityProduct(pListBagVariants);
        for (GBBagVariant bagVariantToUpdate : mVariantsToJustify) {

            int qty = bagVariantToUpdate.getReal_qty();

            bagVariantToUpdate.setQuantity(qty);
            CommerceRepository.getInstance().addToCartRequest(bagVariantToUpdate, BagRequestType.PATCH, BagActionType.REMOVE);

        }

    }





}

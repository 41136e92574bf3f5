package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;

/**
 *
 * This class is responsible for handling data interraction between UI and Data layer
 */
public class CommerceBagSectionViewModel extends AndroidViewModel {

    private CommerceBagRepositoryData mCommerceBagRepositoryData;

    private LiveData<GBCommerceBaseInfos> mCommerceBaseInfosLiveData;
    private MutableLiveData<Boolean> mIsModifyActivatedLive = new MutableLiveData<>();//Modify activated for section

    private MutableLiveData<GBPaymentResponse> mPaymentResponseLiveData;

    public CommerceBagSectionViewModel(Application application) {
        super(application);
        mCommerceBagRepositoryData = CommerceRepository.getInstance().getBagRepository();

        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();

        // Posted rather than set, so the value is still null until the main thread applies it.
        mIsModifyActivatedLive.postValue(false);

        // The returned value is not kept.
        CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed();

        mPaymentResponseLiveData = new MutableLiveData<>();
    }

    public void recoverOrder(String orderId){

        CheckoutAPIManager.recoverOrder(orderId, new CommerceAPIManagerListener<GBBag>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBBag> response) {
                // Only a failed recovery triggers a reload; a successful response is not used
                // here.
                if(!response.isSuccess()){
                    reloadList();//Reload the bag when the order could not be recovered
                }
            }
        });
    }

    /**
     * Onclick on modify activation
     */
    public void toggleModifyActivation(){
        // Fails on unboxing if called before the posted initial false has been applied to the
        // LiveData.
        changeModifyState(!mIsModifyActivatedLive.getValue());
    }

    /**
     * Change modify state for cart section
     */
    public void changeModifyState(boolean modifyState){
        // Posted values are applied later, so two quick toggles can both read the same old state.
        mIsModifyActivatedLive.postValue(modifyState);
    }

    /**
     * Call API for CART
     */
    public void reloadList(){
        // Leaving modify mode first keeps the UI from editing items of a bag that is about to be
        // replaced.
        changeModifyState(false);//Force modify mode to false, as we'll display a new state for CART
        CommerceRepository.getInstance().loadCommerceBag();
    }

    /**
     * Request list of available payment methods for the current user (if the user is connected)
     */
    public void loadPaymentCards(){
        // Card loading is only requested for a valid signed-in user; otherwise nothing happens.
        boolean isUserConnected = GBAppUser.instance().isValid();
        if (isUserConnected) {
            GBApiCommerceUserManager.instance().getCardsList(GBApplication.getAppContext(), new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {

                }

                @Override
                public void onRequestFailed(String errorMessage) {

                }
            }, false);
        }
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfosLiveData() {
        return mCommerceBaseInfosLiveData;
    }

    /**
     * Data repository
     * @return
     */
    public CommerceBagRepositoryData getCommerceBagRepositoryData() {
        return mCommerceBagRepositoryData;
    }

    /**
     * Get information if current modify section is activated
     * @return
     */
    public LiveData<Boolean> getIsModifyActivatedLive() {
        return mIsModifyActivatedLive;
    }

    /**
     * Display a payment error banner
     */
    public void payGooglePay(){
        // Always shows the payment-not-found error banner; no payment is started here.
        BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, Languages.getShopErrorPaymentNotFound());
    }

    /**
     * Get info : gpay ready to pay
     *
     * @return boolean true if gpay is ready payment
     */
    public boolean isGPayReadyToPay(){
        // Unboxing the LiveData value throws if the ready-to-pay state has not been set yet.
        return GBGooglePayManager.getInstance().getIsReadyToPayLiveData().getValue();
    }

    public MutableLiveData<GBPaymentResponse> getPaymentResponseLiveData() {
        return mPaymentResponseLiveData;
    }

}

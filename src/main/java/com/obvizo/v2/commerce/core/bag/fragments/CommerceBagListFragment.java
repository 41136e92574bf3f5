/*
 * Shows the shopping bag of one commerce section as a swipe-to-refresh list with a modify toggle
 * in the navbar, a checkout button and a Google Pay button. onCreate calls initializeData, which
 * loads payment cards, recovers an order or reloads the bag, and registers LiveData observers with
 * the fragment as lifecycle owner. Only after that does onCreate build the adapter. The view tree
 * is built in onCreateView. The observers then drive the UI: the bag list toggles between the list
 * and the empty view, the payment response opens the success screen or shows a warning, and the
 * error handler's state enables or disables checkout.
 */
package com.obvizo.v2.commerce.core.bag.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler;
import com.obvizo.v2.commerce.core.bag.views.BagEmptyListView;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.CommerceBagSectionViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CommerceBagListFragment extends SimpleNavbarFragment {

    private BagListAdapter mBagListAdapter;

    /**
     * Obtained at activity scope under the section id as key, so other screens of the same
     * activity that ask for this key get the same bag state.
     */
    private CommerceBagSectionViewModel mBagSectionViewModel;

    private BannerMessageView mBannerView;
    private BagEmptyListView mEmptyListView;
    private CommonNavbarButton mNavbarModifyButton;

    private ViewGroup mViewRootContainer;
    private ViewGroup mViewSectionContainer; // The content view of the List
    private ViewGroup mViewListContainer; // The content view with a background
    private ViewGroup mViewButtonsContainer;
    private GBRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GBButtonIcon mBtnCheckout;
    private GBButtonIcon mBtnGPay;

    /**
     * Its BagState LiveData is the only thing in this fragment that re-enables the checkout button
     * after a tap disables it.
     */
    private CommerceBagErrorHandler bagErrorHandler;

    // Only a bag whose variants are all out of stock disables the checkout.
    public enum BagStockCase {
        CERTAINS_OUT_OF_STOCK(true),
        ALL_OUT_OF_STOCK(false),
        NOT_ENOUGH_QUANTITY(true),
        NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK(true),
        ALL_IN_STOCK(true);

        public final boolean isCheckoutEnabled;

        BagStockCase(boolean isCheckoutEnabled) {
            this.isCheckoutEnabled = isCheckoutEnabled;
        }
    }

    public static CommerceBagListFragment newInstance(String sectionId) {
        CommerceBagListFragment fragment = new CommerceBagListFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeData();

        // The adapter gets the bag and modify-flag LiveData themselves rather than snapshots. The
        // observers registered just before run no earlier than the fragment reaches STARTED, so
        // they never see this field unset.
        mBagListAdapter = new BagListAdapter(getContext(), mSectionId, mBagSectionViewModel.getCommerceBagRepositoryData().getGbBagLive(), mBagSectionViewModel.getIsModifyActivatedLive());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume so the error handler can refresh its own state whenever the screen
        // returns to the foreground.
        bagErrorHandler.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are built and their listeners attached only once. A later call, such as
        // returning from the back stack, reuses the cached root, so no duplicate observers or
        // listeners are added.
        if (mViewRootContainer == null) {
            mViewRootContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

            mViewSectionContainer = (ViewGroup) inflater.inflate(R.layout.commerce_bag_list_layout, getContentView(), true);
            mRecyclerView = mViewSectionContainer.findViewById(R.id.list);
            mSwipeRefreshLayout = mViewSectionContainer.findViewById(R.id.swipe_layout);
            mViewListContainer = mViewSectionContainer.findViewById(R.id.list_container);
            mEmptyListView = mViewSectionContainer.findViewById(R.id.view_emptylist);
            mBtnCheckout = mViewSectionContainer.findViewById(R.id.btn_checkout);
            mViewButtonsContainer = mViewSectionContainer.findViewById(R.id.view_bag_buttons_container);
            mBtnGPay = mViewSectionContainer.findViewById(R.id.btn_gpay);

            mEmptyListView.initUI(mSectionId);

            // Top padding equal to the navbar height keeps the first row from starting under the
            // navbar. The banner observer below toggles this padding.
            int navbarHeight = mNavbar.getNavBarHeight();
            mRecyclerView.setPadding(0, navbarHeight, 0, 0);

            mBannerView = mViewSectionContainer.findViewById(R.id.view_top_banner);
            mBannerView.setOnClickListener(null);
            mBannerView.attachNavbar(mNavbar);
            mBannerView.setBannerId(SettingsConstants.ModuleType.COMMERCE_BAG.name(), true);

            // While a banner is shown the list padding drops to 0. When the banner clears, the
            // navbar-height padding comes back. Each change is animated with a delayed transition.
            mBannerView.getBannerLiveData().observe(this, new Observer<BannerMessageManager.BannerMessageData>() {
                @Override
                public void onChanged(BannerMessageManager.BannerMessageData bannerMessageData) {
                    if (mRecyclerView != null) {
                        if (bannerMessageData != null) {
                            TransitionManager.beginDelayedTransition(mSwipeRefreshLayout);
                            mRecyclerView.setPadding(0, 0, 0, 0);
                        } else {
                            TransitionManager.beginDelayedTransition(mViewListContainer);
                            mRecyclerView.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
                        }
                    }
                }
            });

            mViewListContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            mRecyclerView.setGBAdapter(mBagListAdapter);
            attachNavbarToScroll(mRecyclerView);

            // Pull-to-refresh only: load-more stays off, and its callback below is empty.
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            mSwipeRefreshLayout.setRefreshEnabled(true);

            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    // A refresh reloads the bag through the view model. The spinner stops in the
                    // bag observer's full-refresh branch.
                    mBagSectionViewModel.reloadList();
                }

                @Override
                public void onLoadMore() {}
            });


            // The toolbar is cleared first so the modify button added below is the only custom
            // control in it.
            mNavbar.getNavigationToolbar().removeAllViews();

            String txtModify = Languages.getModify();
            GBSettingsFont font = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Font type and URL are cleared on the font object returned by DesignSettings before
            // it styles the modify button.
            font.setFontType(null);
            font.setUrlFont(null);
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, txtModify, font);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5.0F), 0);
            mNavbar.addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the flag goes through the view model. The observer on
                    // getIsModifyActivatedLive then relabels this button and re-binds the rows.
                    mBagSectionViewModel.toggleModifyActivation();
                }
            });

            String title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The page title is set only when the design settings give a valid string; otherwise
            // the navbar keeps whatever title it had.
            if (Utils.isStringValid(title)) {
                mNavbar.setTitle(title, true);
            }

            GBSettingsButton checkoutButtonSettings = DesignSettings.getGbsettingsSectionsDesignBuybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mBtnCheckout.styleButtonWithLevel(1, checkoutButtonSettings);
            mBtnCheckout.setText(Languages.getCommerceBagCheckout());
            mBtnCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button on tap blocks repeat starts of the checkout activity.
                    // Within this fragment it is re-enabled only by a BAG_CHECKOUT_ENABLED state.
                    v.setEnabled(false);
                    CommerceCheckoutActivity.Companion.startActivity(getContext(), mSectionId);
                }
            });

            GBSettingsButton payNowButtonSettings = DesignSettings.getGbsettingsSectionsDesignPaynowbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mBtnGPay.styleButtonWithLevel(1, payNowButtonSettings);
            mBtnGPay.setButtonIcon(R.drawable.ic_payment_gpay, -1, false, false);

            mBtnGPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment result comes back through onActivityResult into
                    // GBGooglePayManager, and then reaches this fragment via
                    // getPaymentResponseLiveData.
                    mBagSectionViewModel.payGooglePay();
                }
            });
        }

        return mViewRootContainer;
    }

    private void initializeData() {
        // Load the bag error handler
        bagErrorHandler = new CommerceBagErrorHandler();
        bagErrorHandler.initializeHandler(getContext());

        // Load the bag infos
        mBagSectionViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CommerceBagSectionViewModel.class);

        // Cards are requested before the bag itself is loaded.
        mBagSectionViewModel.loadPaymentCards();

        String orderId = getRecoverOrderId();
        // When the launching intent carries an order_id link parameter, that order is recovered
        // instead of a plain bag reload.
        if (Utils.isStringValid(orderId)) {
            mBagSectionViewModel.recoverOrder(orderId);
        } else {
            mBagSectionViewModel.reloadList();
        }

        mBagSectionViewModel.getCommerceBagRepositoryData().getListBagVariants().observe(this, new Observer<List<GBBagVariant>>() {
            @Override
            public void onChanged(@Nullable List<GBBagVariant> list) {
                // The bag counts as empty unless at least one variant has a quantity above 0. A
                // null list also counts as empty. For example, quantities [0, 0] give empty and
                // [0, 2] give not empty.
                boolean isBagEmpty = true;
                if (list != null) {
                    for (GBBagVariant bagVariant : list) {
                        if (bagVariant.getQuantity() > 0) {
                            isBagEmpty = false;
                        }
                    }

                    // Quantities are adjusted only after emptiness has been computed from the
                    // incoming values.
                    CommerceBagRepositoryData.adjustBagQuantities(list);
                }

                // If the view model flagged a removed row inside the adapter's range, only that
                // row is removed, animated. For example, with 3 items an index of 1 removes row 1,
                // while an index of 3 falls through to the full refresh below.
                Integer removedIndex = mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().getValue();
                if (removedIndex != null && removedIndex < mBagListAdapter.getItemCount()) {
                    mBagListAdapter.removeListIndicatorsAtIndex(removedIndex, true);
                    // The marker is cleared so a later emission is not taken as another removal.
                    // postValue applies it asynchronously on the main thread.
                    mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().postValue(null); // Reset

                    // On the removal path the adapter data is replaced only when the bag became
                    // empty, and the refresh spinner is left as it is.
                    if (isBagEmpty) {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mBagListAdapter.addListData(new ArrayList(), true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Full refresh: a non-empty bag replaces the adapter data and shows the list,
                    // the modify button and the buttons bar. An empty bag hides all of these
                    // behind the empty view.
                    if (isBagEmpty == false) {
                        mEmptyListView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mBagListAdapter.addListData(list, true);
                        mNavbarModifyButton.setVisibility(View.VISIBLE);
                        mViewButtonsContainer.setVisibility(View.VISIBLE);
                    }

                    else {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mBagListAdapter.addListData(new ArrayList(), true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mBagSectionViewModel.getPaymentResponseLiveData().observe(this, new Observer<GBPaymentResponse>() {
            @Override
            public void onChanged(GBPaymentResponse paymentResponse) {
                // A null response is ignored. SUCCESS opens the payment success screen and
                // finishes the host activity, so the bag is not left on the back stack. Any other
                // status only shows a pending-order warning banner.
                if (paymentResponse != null) {
                    if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                        CommercePaymentSuccessActivity.Companion.startActivity(getContext(), mSectionId, paymentResponse, GBPaymentServicesInfo.PaymentType.GPAY.serviceName);
                        getActivity().finish();
                    } else {
                        BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.WARNING, Languages.getCommerceOrderStatusPending());
                    }
                }
            }
        });

        mBagSectionViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
                // New base infos re-bind every row, because rows display data that is not part of
                // the bag list itself.
                if (mBagListAdapter != null) {
                    mBagListAdapter.notifyDataSetChanged();
                }
            }
        });

        mBagSectionViewModel.getIsModifyActivatedLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModifyActivated) {
                mBagListAdapter.notifyDataSetChanged();
                if (mNavbarModifyButton != null) {
                    // The navbar label reads OK while modify mode is on and Modify while it is
                    // off.
                    mNavbarModifyButton.getTitleTextView().setText(isModifyActivated ? Languages.getOk() : Languages.getModify());
                }
            }
        });

        GBGooglePayManager.getInstance().getIsReadyToPayLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The manager is handed the current activity each time readiness changes, before
                // the button visibility is recomputed.
                GBGooglePayManager.getInstance().setActivity(getActivity());

                // Visibility is read back from the view model rather than from the emitted
                // boolean.
                refreshGPayButtonVisibility();
            }
        });

        bagErrorHandler.getMBagState().observe(this, new Observer<CommerceBagErrorHandler.BagState>() {
            @Override
            public void onChanged(CommerceBagErrorHandler.BagState bagState) {
                // Only the two checkout states are handled. Any other BagState leaves the button
                // as it is.
                switch (bagState) {

                    case BAG_CHECKOUT_DISABLED:
                        mBtnCheckout.setEnabled(false);
                        break;
                    case BAG_CHECKOUT_ENABLED:
                        mBtnCheckout.setEnabled(true);
                        break;
                }
            }
        });
    }

    @Nullable
    private String getRecoverOrderId() {
        // Reads the serialized link scheme from the host activity's intent. It returns its
        // order_id query parameter, or null when there are no extras, no scheme, no query
        // parameters or no such key.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            GBLinkScheme scheme = (GBLinkScheme) bundle.getSerializable("EXTRA_LINK_SCHEME");
            if (scheme != null && scheme.getQparams() != null && scheme.getQparams().get("order_id") != null) {
                return scheme.getQparams().get("order_id");
            }
        }
        return null;
    }

    private void refreshGPayButtonVisibility() {
        boolean isIsReadyToPay = mBagSectionViewModel.isGPayReadyToPay();
        // When Google Pay is not ready, the button is GONE, not INVISIBLE, so it frees its space
        // in the buttons bar.
        mBtnGPay.setVisibility(isIsReadyToPay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the Google Pay manager receives the payment sheet result, which it turns
        // into the payment response observed above.
        GBGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar always starts collapsed on this screen.
        return true;
    }
}

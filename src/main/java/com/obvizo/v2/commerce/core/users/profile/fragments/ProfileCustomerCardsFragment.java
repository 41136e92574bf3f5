/*
 * Shows the signed-in customer's saved payment cards as a radio list where tapping a card makes it
 * the default, a navbar toggle switches the list into delete mode, and an add-card button opens a
 * separate form screen. onCreate builds the styling parameters and the delete-mode LiveData, and
 * onCreateView wires the views, requests the card list and adds the navbar toggle. refreshUI then
 * rebuilds the list from the customer's Stripe data held by GBAppUser, on each start and after
 * each successful fetch or delete. Every card row observes the same delete-mode LiveData, so
 * flipping it updates all rows at once.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.CreditCardFormatter;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.data.DesignSettings;

import java.util.List;

public class ProfileCustomerCardsFragment extends ProfileCustomerDetailBaseFragment {

    /**
     * Styling and labels for this screen, filled once from DesignSettings and Languages by
     * generateDefaultUIParams; formUIParams is passed on to the add-card screen.
     */
    public static class UIParams {
        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;
        public int backgroundColor;

        public ProfileCustomerAddCardFragment.UIParams formUIParams;
        public ShopRadioView.UIParams radioButtonUIParams;
        public GBSettingsFont titleFont;
        public GBSettingsButton addCardButtonSettings;
        public GBSettingsButton noCardButtonSettings;
        public GBSettingsButton saveCardButtonSettings;

        public String addCardLabel;
    }

    /**
     * Must be set before onCreateView, which reads backgroundColor and the empty-screen styles.
     */
    private UIParams uiParams;

    private ViewGroup cardsContainer;
    private View emptyContainerView;
    /**
     * Recreated by every refresh that lists cards, so callbacks always act on the handler that
     * owns the rows on screen.
     */
    private ShopRadioGroupHandler cardsGroupHandler;
    /**
     * Shared by every card row and flipped by the navbar button; true means rows show their delete
     * controls.
     */
    private MutableLiveData<Boolean> isDeleteEnabledLiveData;
    private CommonNavbarButton mNavbarModifyButton;
    private ObservableScrollView scrollView;

    /**
     * The section id is stored under "sectionId" in the arguments bundle for the base fragment to
     * use.
     */
    public static ProfileCustomerCardsFragment newInstance(String sectionId){
        ProfileCustomerCardsFragment fragment = new ProfileCustomerCardsFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /***** ---------------------------- Fragment Lifecycle ------------------------ *****/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as false rather than null, so the navbar toggle can unbox getValue() without a
        // null check.
        isDeleteEnabledLiveData = new MutableLiveData<Boolean>();
        isDeleteEnabledLiveData.setValue(false);
        // Runs after super.onCreate so the base fragment is set up before the section-specific
        // design settings are read.
        generateDefaultUIParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the empty-screen add button, which its click handler disables before opening
        // the add-card screen.
        emptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_cards_fragment, container, false);
        view.setBackgroundColor(uiParams.backgroundColor);

        emptyContainerView = view.findViewById(R.id.empty_container);
        cardsContainer = view.findViewById(R.id.profile_cards_container);

        scrollView = view.findViewById(R.id.profile_cards_scrollview);
        // With clipping off, the extra top padding below keeps the first row clear of the
        // collapsed navbar while rows still scroll underneath it; for example, 16 px of layout
        // padding plus a 56 px navbar gives 72 px.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(scrollView.getPaddingLeft(),
                scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                scrollView.getPaddingRight(),
                scrollView.getPaddingBottom());
        if(getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            // Ties navbar animation to this scroll view, with a threshold of 0.
            NavbarScrollHelper.Builder scrollHelperBuilder = new NavbarScrollHelper.Builder(
                    ((GBNavbarActivity) getActivity()).getNavbarView());
            scrollHelperBuilder.setAnimThreshold(0);
            scrollHelperBuilder.setScrollView(scrollView);
            scrollHelperBuilder.build();
        }

        // Styles the empty state before any data arrives, so it is ready whether or not the
        // request returns cards.
        initEmptyViewUI();

        // On success the list is rebuilt from the customer data in GBAppUser; on failure the error
        // text is only shown as a toast and the current views stay as they are.
        GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), new GBApiUserManager.GBApiUserListener() {

            @Override
            public void onRequestSuccess() {
                refreshUI();
            }

            @Override
            public void onRequestFailed(String errorDescription) {
                if(getActivity() != null)
                    Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
            }
        }, true);

        // The modify button exists only under a GBNavbarActivity; refreshUI and the show/hide
        // helpers later change its visibility.
        if (getActivity() instanceof GBNavbarActivity){
            String title = Languages.getModify();
            GBSettingsFont font = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            font.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, title, font);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5.0F), 0);
            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Negates the current mode, so each tap alternates off/on; the title reads Ok
                    // while deleting is on and Modify otherwise.
                    boolean b = !isDeleteEnabledLiveData.getValue();
                    isDeleteEnabledLiveData.setValue(b);
                    mNavbarModifyButton.getTitleTextView().setText(
                            b? Languages.getOk() : Languages.getModify());
                }
            });
        }

        return view;
    }

    // Init empty view
    private void initEmptyViewUI() {
        // Message
        GBTextView messageText = emptyContainerView.findViewById(R.id.empty_textview);
        // The empty state shows a message, a tinted cards icon and a level-2 add-card button, all
        // styled from uiParams.
        messageText.setGBSettingsFont(uiParams.emptyScreenTextFont);
        messageText.setText(Languages.getProfileNoCard());

        // Icon
        ImageView icon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        icon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
        icon.setColorFilter(uiParams.emptyScreenIconColor);

        // Add card Button
        GBButtonIcon addCardBtn = emptyContainerView.findViewById(R.id.empty_action_button);
        addCardBtn.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
        addCardBtn.setText(Languages.getProfileAddCard());
        // Same listener as the list's add button, so both open the same add-card screen.
        addCardBtn.setOnClickListener(addCardClickListener);
    }

    @Override
    public void onStart() {
        // Rebuilding here means that returning from the add-card screen shows the new card and a
        // fresh, enabled add button.
        refreshUI();
        super.onStart();
    }

    /***** ---------------------------- UI ------------------------ *****/

    // ------ Init default params
    private void generateDefaultUIParams(){
        // Skips the work when uiParams already exists, so a repeated onCreate keeps the first set.
        if(uiParams == null){
            uiParams = new UIParams();
            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_PROFILE;
            ShopRadioView.UIParams radioView = new ShopRadioView.UIParams();

            radioView.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, designType);
            radioView.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCardsTextoptionselectedcolor(mSectionId, designType);
            radioView.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, designType);
            // Row background combines the list background color with the configured opacity
            // through UiUtils.addOpacity; the screen background below is derived the same way.
            radioView.backgroundColor = UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType)
            );
            radioView.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(mSectionId, designType);
            radioView.borderColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionbordercolor(mSectionId, designType);
            radioView.radioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionradiocolor(mSectionId, designType);
            radioView.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedradiocolor(mSectionId, designType);
            uiParams.radioButtonUIParams = radioView;

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCardsNocardtitlefont(mSectionId, designType);
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCardsNocardiconcolor(mSectionId, designType);
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCardsSubtitlefont(mSectionId, designType);
            uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsAddbutton(mSectionId, designType);
            uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, designType);
            uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsNocardsaddbutton(mSectionId, designType);

            uiParams.addCardLabel = Languages.getProfileAddCard();
            uiParams.backgroundColor = UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType)
            );
        }
    }

    // ------ Refresh UI

    private void refreshUI(){
        // Skips work when views are not yet created or the activity is gone, since the fetch
        // callback and onStart can arrive at either time.
        if(cardsContainer == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Clears old rows first so a rebuild never duplicates cards or the add button.
        cardsContainer.removeAllViews();

        GBCustomerStripeData stripeData = GBAppUser.instance().getCustomer().getStripeData();
        // Missing Stripe data, a null source list and an empty one all count as having no cards.
        if(stripeData == null || stripeData.getSources() == null || stripeData.getSources().isEmpty()){
            showEmptyView();
        } else {
            addCardInfosViews(uiParams.radioButtonUIParams);
            // Runs after the rows exist, since it selects one of them through the new group
            // handler.
            refreshSelectedCard();

            // Added after the card rows, so the add button is the last child of the container.
            addAddCardButton();
            hideEmptyView();
        }
    }

    private void addCardInfosViews(ShopRadioView.UIParams radioViewUiParams){
        // A fresh handler routes clicks and delete taps from the new rows to
        // cardRadioClickListener.
        cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener, true);
        List<GBCustomerSource> cards = GBAppUser.instance().getCustomer().getStripeData().getSources();
        if(cards != null && cards.size() > 0) {
            // Only the first card gets no top margin; with three cards the margins are 0, then the
            // dimension value twice.
            boolean first = true;
            for (GBCustomerSource cardItem: cards) {
                addRadioView(radioViewUiParams, cardsContainer, cardItem, cardsGroupHandler, first);
                first = false;
            }
            mNavbarModifyButton.setVisibility(View.VISIBLE);
        }else{
            mNavbarModifyButton.setVisibility(View.GONE);
        }
    }

    private void addRadioView(ShopRadioView.UIParams uiParams,
                              ViewGroup container,
                              GBCustomerSource item,
                              ShopRadioGroupHandler groupHandler,
                              boolean first){

        // Non-first rows use the profile_shop_address_margin dimension for their spacing.
        final int marginTop = first? 0 :
                GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);
        ShopRadioButtonContainer radioView = new ShopRadioButtonContainer(getContext());
        radioView.initUI(uiParams);
        // A source without card details still gets a row and a radio, but no text or brand icon.
        if(item.getCard() != null) {
            radioView.setContent(
                    CreditCardFormatter.getFormattedCardInfo(item.getCard()),
                    StripeUtils.INSTANCE.getSvgBrandIcon(item.getCard().getBrand())
            );
        }
        // Registers the row under the source id, which the set-default and delete callbacks
        // receive back.
        groupHandler.listenTo(radioView, item.getId());
        container.addView(radioView);

        // The cast works because addView has just given the row layout params from the container;
        // they are then set to full width (-1) and wrap-content height (-2).
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        layoutParams.width = -1;
        layoutParams.height = -2;
        radioView.setLayoutParams(layoutParams);
        // Hands the row the shared delete-mode LiveData so it follows the navbar toggle.
        radioView.setDeleteModeOn(isDeleteEnabledLiveData);
    }

    private void addAddCardButton(){
        GBButtonIcon addCardBtn = new GBButtonIcon(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2); //MATCH_PARENT, WRAP_CONTENT
        layoutParams.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);
        addCardBtn.setLayoutParams(layoutParams);

        // Styled as a level-1 button, unlike the level-2 button on the empty screen.
        addCardBtn.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
        addCardBtn.setText(Languages.getProfileAddCard());
        addCardBtn.setOnClickListener(addCardClickListener);

        cardsContainer.addView(addCardBtn);
    }

    private void showEmptyView(){
        // fillViewport lets the empty container stretch to the full visible height instead of
        // wrapping its content.
        scrollView.setFillViewport(true);
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        cardsContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView(){
        scrollView.setFillViewport(false);
        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
    }

    private void refreshSelectedCard(){
        if(cardsGroupHandler == null){
            return;
        }

        // Marks the customer's default source; setSelectedRadio receives that id as it is stored.
        String defaultCardId = GBAppUser.instance().getCustomer().getStripeData().getDefaultSource();
        cardsGroupHandler.setSelectedRadio(defaultCardId);
    }

    /***** ---------------------------- Action ------------------------ *****/


    // Click on the add card Button
    private View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity() != null) {
                // Disabled so a second tap cannot open the add-card screen twice before the
                // activity starts.
                v.setEnabled(false);
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, mSectionId, uiParams.formUIParams);
            }
        }
    };


    // The requests hold their listener weakly: the last one is kept here until it answers.
    private GBApiUserManager.GBApiUserListener mCardRequestListener;

    // Click on one of the cards radio
    private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {

        // The tapped card becomes selected only after the server accepts it as default; on failure
        // the selection stays unchanged and a toast shows the error.
        @Override
        public void onRadioClick(final String sourceId, View view) {
            GBApiCommerceUserManager.instance().doSetDefaultCard(
                    view.getContext(),
                    mCardRequestListener = new GBApiUserManager.GBApiUserListener() {

                        @Override
                        public void onRequestSuccess() {
                            cardsGroupHandler.setSelectedRadio(sourceId);
                        }

                        @Override
                        public void onRequestFailed(String errorDescription) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    sourceId
            );
        }

        @Override
        public void onRadioDelete(final String sourceId, View view) {
            GBApiCommerceUserManager.instance().doDeleteCard(
                    view.getContext(),
                    mCardRequestListener = new GBApiUserManager.GBApiUserListener() {

                        @Override
                        public void onRequestSuccess() {
                            // Removes the row at once, then refreshUI rebuilds from the customer
                            // data, switching to the empty state if this was the last card.
                            cardsGroupHandler.deleteRadioView(sourceId);
                            refreshUI();
                        }

                        @Override
                        public void onRequestFailed(String errorDescription) {
                            // Lets the handler restore the row's state for a delete that did not
                            // go through.
                            cardsGroupHandler.failedDeleting(sourceId);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), errorDescription, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    sourceId
            );
        }
    };
}

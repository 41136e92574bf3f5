/*
 * Shows the signed-in customer's saved payment cards as a single-choice list during checkout and
 * hands the picked card's source id back to the calling activity. Design values are resolved once
 * into a UIParams holder in onCreate. onCreateView builds the layout and empty state and requests
 * the card list from the server. refreshUI rebuilds the list from the customer's cached Stripe
 * data on every onStart and after that request succeeds. Tapping a card sets an activity result
 * and finishes the activity, while either add-card button opens the add-card screen and stays
 * disabled until onResume.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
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
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CommerceCheckoutCardsFragment extends ProfileCustomerDetailBaseFragment {

    /**
     * Resolved design values, built once by generateDefaultUIParams and read by every
     * view-building method.
     */
    private UIParams uiParams;
    private ViewGroup cardsContainer;
    private View emptyContainerView;
    private ObservableScrollView scrollView;
    /**
     * Replaced on each refreshUI, so it only tracks the radio rows currently in cardsContainer.
     */
    private ShopRadioGroupHandler cardsGroupHandler;
    /**
     * Id of the card source to mark as selected; refreshUI falls back to the customer's default
     * source when this is not a valid string.
     */
    private String currentSelectedSourceId;
    /**
     * The trailing add-card button of the list, recreated on each refresh; it stays null until
     * cards have been shown at least once.
     */
    private GBButtonIcon addCardButton;

    /**
     * Stores the section id and the preselected source id in the arguments, using the same key for
     * the source id that recoverBundle reads.
     */
    public static CommerceCheckoutCardsFragment newInstance(String sectionId, String currentSelectedSourceId) {
        CommerceCheckoutCardsFragment fragment = new CommerceCheckoutCardsFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        args.putString("currentSelectedSourceId", currentSelectedSourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void recoverBundle(Bundle savedInstanceState) {
        super.recoverBundle(savedInstanceState);

        if (savedInstanceState != null) {
            currentSelectedSourceId = savedInstanceState.getString("currentSelectedSourceId");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // State is restored before generateDefaultUIParams reads the design settings keyed by
        // mSectionId.
        recoverBundle(savedInstanceState);
        super.onCreate(savedInstanceState);

        generateDefaultUIParams();
    }

    @Override
    public void onResume() {
        super.onResume();

        // addCardClickListener disables whichever add-card button was tapped, and re-enabling both
        // here makes them usable again after returning from the add-card screen. The empty-state
        // button always exists once the view is created, but the list button exists only after
        // cards were shown, hence the null check.
        View addCardButton = emptyContainerView.findViewById(R.id.empty_action_button);
        addCardButton.setEnabled(true);
        if (this.addCardButton != null) {
            this.addCardButton.setEnabled(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // uiParams is already set here because onCreate runs before onCreateView.
        View v = inflater.inflate(R.layout.shop_profile_cards_fragment, container, false);
        v.setBackgroundColor(uiParams.backgroundColor);

        emptyContainerView = v.findViewById(R.id.empty_container);
        cardsContainer = v.findViewById(R.id.profile_cards_container);
        scrollView = v.findViewById(R.id.profile_cards_scrollview);
        // With top padding equal to the collapsed navbar height, the first row starts below the
        // navbar. Turning off padding clipping lets rows scroll underneath it.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(scrollView.getPaddingLeft(),
                scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                scrollView.getPaddingRight(),
                scrollView.getPaddingBottom());

        // Scroll-driven navbar behaviour is wired only when the host activity supplies a navbar
        // view.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            builder.setAnimThreshold(0);
            builder.setScrollView(scrollView);
            builder.build();
        }


        initEmptyViewUI();

        //Getting the user cards
        GBApiUserManager.GBApiUserListener userListener = new GBApiUserManager.GBApiUserListener()
        {
            @Override
            public void onRequestSuccess()
            {
                refreshUI();
            }


            @Override
            public void onRequestFailed(String errorCode)
            {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), errorCode, Toast.LENGTH_SHORT).show();
            }
        };
        // On success the list is redrawn through refreshUI, which reads cards from GBAppUser. A
        // failure only shows the error code as a toast and leaves whatever refreshUI last drew.
        GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), userListener, true);

        return v;
    }

    /**
     * Styles the empty state shown when the customer has no cards: a message, a tinted icon and a
     * level-2 add-card button that shares the list button's click handler.
     */
    private void initEmptyViewUI() {

        GBTextView emptyCardTextView = emptyContainerView.findViewById(R.id.empty_textview);
        emptyCardTextView.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyCardTextView.setText(Languages.getProfileNoCard());

        ImageView emptyCardIcon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyCardIcon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
        emptyCardIcon.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon addWhishListButton = emptyContainerView.findViewById(R.id.empty_action_button);
        addWhishListButton.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
        addWhishListButton.setText(Languages.getCommerceCheckoutAddCard());
        addWhishListButton.setOnClickListener(addCardClickListener);
    }


    @Override
    public void onStart() {
        // Redraws from the card data GBAppUser holds each time the fragment starts, independently
        // of the server request issued in onCreateView.
        refreshUI();

        super.onStart();
    }

    private void generateDefaultUIParams() {
        // Runs only while uiParams is null, so design values are resolved once per fragment
        // instance.
        if (uiParams == null) {
            uiParams = new UIParams();
            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state icon color, and later the delete icon color, come from the title
            // font's color rather than from a dedicated setting.
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The list background color is combined with its separate opacity setting into one
            // color int, which the add-card form also reuses.
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            // All four button styles come from the same new-card button setting.
            uiParams.newCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addCardLabel = Languages.getCommerceCheckoutAddCard();

            uiParams.radioButtonUIParams = new ShopRadioView.UIParams();
            uiParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.borderColor =  DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();

            uiParams.formUIParams = new ProfileCustomerAddCardFragment.UIParams();
            uiParams.formUIParams.backgroundColor = uiParams.backgroundColor;
            uiParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The form title keeps the checkout title font but takes its size from the navbar
            // title font.
            uiParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());
            uiParams.formUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.formUIParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The form's save button shares the style stored in saveCardButtonSettings.
            uiParams.formUIParams.saveButtonSettings = uiParams.saveCardButtonSettings;
        }
    }

    private void refreshUI() {
        // Work is skipped when the view is not created or the activity is gone or finishing, since
        // the card request callback can arrive at those times.
        if (cardsContainer != null && getActivity() != null && !getActivity().isFinishing()) {

            // All children are removed first, so repeated refreshes do not stack duplicate rows or
            // buttons.
            cardsContainer.removeAllViews();
            final GBCustomerStripeData stripeData = GBAppUser.instance().getCustomer().getStripeData();
            // Null Stripe data, a null source list and an empty list all lead to the empty state.
            if (stripeData == null || stripeData.getSources() == null || stripeData.getSources().isEmpty()) {
                showEmptyView();
            } else {
                // Example: with no preselected id and a default source "src_B",
                // currentSelectedSourceId becomes "src_B", and refreshSelectedCard then selects
                // that row.
                if (!Utils.isStringValid(currentSelectedSourceId)) {
                    currentSelectedSourceId = stripeData.getDefaultSource();
                }
                // addCardInfosViews creates the new group handler, so refreshSelectedCard must run
                // after it to select on that handler and not on the one from the previous refresh.
                addCardInfosViews(uiParams.radioButtonUIParams);
                refreshSelectedCard();

                // The add-card button is appended last, so it sits below every card row.
                addAddCardButton();
                hideEmptyView();
            }
        }
    }

    /**
     * The parameter shadows the uiParams field and carries only the radio styling. A new handler
     * per call drops the one bound to the removed views, and only the first row is flagged so that
     * it gets no top margin.
     */
    private void addCardInfosViews(ShopRadioView.UIParams uiParams) {
        cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener, false);
        final List<GBCustomerSource> sources = GBAppUser.instance().getCustomer().getStripeData().getSources();
        if (sources != null && sources.size() > 0) {
            boolean first = true;
            for (GBCustomerSource source : sources) {
                addRadioView(uiParams, cardsContainer,   source, cardsGroupHandler, first);
                first = false;
            }
        }
    }

    /**
     * Example: the first row gets a top margin of 0, and each later row gets the
     * profile_shop_address_margin dimension in pixels.
     */
    private void addRadioView(ShopRadioView.UIParams uiParams, ViewGroup container, GBCustomerSource source, ShopRadioGroupHandler radioGroupHandler, boolean first) {

        int scrollMarginTop = (first ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin));

        ShopRadioButtonContainer radioButtonContainer = new ShopRadioButtonContainer(getContext());
        radioButtonContainer.initUI(uiParams);

        // A source without card details is still added and registered, only without formatted text
        // or a brand icon.
        if (source.getCard() != null) {
            radioButtonContainer.setContent(CreditCardFormatter.getFormattedCardInfo(source.getCard()), StripeUtils.INSTANCE.getSvgBrandIcon(source.getCard().getBrand()));
        }
        // Registers the row under the source id, which refreshSelectedCard later matches against
        // currentSelectedSourceId.
        radioGroupHandler.listenTo(radioButtonContainer, source.getId());
        container.addView(radioButtonContainer);
        // Layout params are adjusted after addView, which supplies them; the cast requires
        // cardsContainer to be a LinearLayout.
        LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) radioButtonContainer.getLayoutParams();
        mainParams.topMargin = scrollMarginTop;
        mainParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioButtonContainer.setLayoutParams(mainParams);
    }

    private void addAddCardButton() {
        // The field is reassigned on each refresh, so onResume re-enables the button currently on
        // screen.
        addCardButton = new GBButtonIcon(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Resources r = GBApplication.getAppResources();
        params.topMargin = r.getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);
        addCardButton.setLayoutParams(params);
        // The minimum size comes from the level-1 button dimensions, matching the level-1 style
        // applied next.
        addCardButton.setMinimumHeight(r.getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_lvl1_min_height));
        addCardButton.setMinimumWidth(r.getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_lvl1_min_width));
        addCardButton.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
        addCardButton.setText(Languages.getCommerceCheckoutAddCard());
        addCardButton.setOnClickListener(addCardClickListener);

        cardsContainer.addView(addCardButton);
    }

    private void showEmptyView() {
        // Filling the viewport stretches the scroll content to the visible height so the empty
        // state fills it; hideEmptyView turns this off so the list keeps its natural height.
        scrollView.setFillViewport(true);
        emptyContainerView.setVisibility(View.VISIBLE);
        cardsContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        scrollView.setFillViewport(false);
        emptyContainerView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until addCardInfosViews has created a handler.
     */
    private void refreshSelectedCard() {
        if (cardsGroupHandler != null) {
            cardsGroupHandler.setSelectedRadio(currentSelectedSourceId);
        }
    }

    /**
     * Assigned at construction, so it is ready before initEmptyViewUI and addAddCardButton attach
     * it.
     */
    private View.OnClickListener addCardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {

                //Set disabled to avoid multiple clicks
                v.setEnabled(false);

                // The tapped button stays disabled until onResume. The add-card screen receives
                // the section id and the form styling built in generateDefaultUIParams.
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, mSectionId, uiParams.formUIParams);

            }

        }
    };

    private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {

        @Override
        public void onRadioDelete(String id, View caller) {
        }

        @Override
        public void onRadioClick(String id, View caller) {

            // The tapped source id goes back to the caller under "SOURCE_ID" with RESULT_OK, and
            // then the hosting activity closes.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SOURCE_ID", id);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);

            getActivity().finish();
        }
    };

    /**
     * Holds design values resolved from section settings; its radio and form sub-params are passed
     * on to the row views and to the add-card screen.
     */
    public static class UIParams {
        public int backgroundColor;
        public GBSettingsFont titleFont;
        public GBSettingsButton newCardButtonSettings;
        public GBSettingsButton saveCardButtonSettings;
        public GBSettingsButton addCardButtonSettings;
        public GBSettingsButton noCardButtonSettings;
        public String addCardLabel;
        public ShopRadioView.UIParams radioButtonUIParams;
        public ProfileCustomerAddCardFragment.UIParams formUIParams;
        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;
    }

}

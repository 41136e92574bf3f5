/*
 * Shows the signed-in customer's saved addresses as a radio list with the default address first,
 * and lets the user pick a new default, delete addresses while a navbar Modify toggle is on, or
 * open the add-address screen. onCreate builds the design parameters once and the delete-mode
 * LiveData. onCreateView then inflates the layout and wires the navbar button, and onStart
 * rebuilds the list from GBAppUser's customer each time the screen becomes visible. Radio taps go
 * to GBApiCommerceUserManager. The fragment itself listens for default-address updates and
 * re-syncs the selection, while deletes use their own listener kept in a field.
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
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.AddressFormatter;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GBApiUserListener so that the default-shipping-address request started in
 * addressClickListener reports back to onRequestSuccess and onRequestFailed below.
 */
public class ProfileCustomerAddressesFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {

    /**
     * Design values for this screen. generateUIParams fills them from DesignSettings for this
     * section; radioButtonUIParams styles every address row and formUIParams is passed on to the
     * add-address screen.
     */
    public static class UIParams {
        public GBSettingsFont titleFont;
        public GBSettingsButton newAddressButton;
        public GBSettingsButton saveAddressButton;
        public GBSettingsButton noAddressAddButton;
        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;
        public ShopRadioView.UIParams radioButtonUIParams;
        public ProfileCustomerAddAddressFragment.UIParams formUIParams;
        public String addAddressLabel;
        public int backgroundColor;
    }

    private UIParams uiParams;
    /**
     * Recreated on every list rebuild and still null until a customer with at least one address
     * has been shown, which is why refreshSelectedAddresses checks it before use.
     */
    private ShopRadioGroupHandler ShopRadioGroupHandler;

    //Views
    private ObservableScrollView scrollView;
    private ViewGroup addressesContainer;
    private View emptyContainerView;

    //Delete Button
    private CommonNavbarButton mNavbarModifyButton;
    /**
     * One LiveData shared by every address row through setDeleteModeOn, so a single toggle of the
     * Modify button switches all rows in or out of delete mode together.
     */
    private MutableLiveData<Boolean> isDeleteEnabledLiveData;

    /**
     * Stores the section id in the arguments under "sectionId"; the design settings, navbar height
     * and navbar colours below are all looked up by section id.
     */
    public static ProfileCustomerAddressesFragment newInstance(final String pSectionId) {
        final ProfileCustomerAddressesFragment lFragment = new ProfileCustomerAddressesFragment();

        final Bundle arguments = lFragment.createOrGetBundle();
        arguments.putString("sectionId", pSectionId);
        lFragment.setArguments(arguments);

        return lFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting at false keeps rows out of delete mode and gives the Modify handler a non-null
        // Boolean to unbox and negate on its first tap.
        isDeleteEnabledLiveData = new MutableLiveData<>();
        isDeleteEnabledLiveData.setValue(false);

        // Runs before onCreateView, which reads uiParams.backgroundColor right away; repeated
        // calls return early once uiParams exists.
        generateUIParams();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Enable add address button
        final GBButtonIcon buttonIcon = emptyContainerView.findViewById(R.id.empty_action_button);
        // The add click handler disables whichever button was tapped before it starts the add
        // screen; this re-enables the empty-state button when the user comes back. The in-list add
        // button is not re-enabled here because refreshUI creates a fresh one in onStart.
        buttonIcon.setEnabled(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View lContentView = inflater.inflate(R.layout.shop_profile_address_fragment, container, false);

        //Space for view under the navbar
        lContentView.setPadding(lContentView.getPaddingLeft(), lContentView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), lContentView.getPaddingRight(), lContentView.getPaddingBottom());

        lContentView.setBackgroundColor(uiParams.backgroundColor);

        emptyContainerView = lContentView.findViewById(R.id.empty_container);

        addressesContainer = lContentView.findViewById(R.id.profile_addresses_container);
        scrollView = lContentView.findViewById(R.id.profile_addresses_scrollview);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        // With clipping off, scrolled content stays visible inside the padded area rather than
        // being cut at the padding edge.
        scrollView.setClipToPadding(false);

        // The scroll helper needs the host's navbar view, so it is only built when the activity is
        // a GBNavbarActivity.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            final NavbarScrollHelper.Builder  navbarScrollBuilder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            navbarScrollBuilder.setAnimThreshold(0);
            navbarScrollBuilder.setScrollView(scrollView);
            navbarScrollBuilder.build();
        }

        if (getActivity() instanceof GBNavbarActivity) {
            //Modify button
            final String modifyLabel = Languages.getModify();

            final GBSettingsFont titleFont = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            titleFont.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));

            // Created only under a GBNavbarActivity host, yet showEmptyView and hideEmptyView both
            // use this button.
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(),mSectionId, modifyLabel, titleFont);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5.0F), 0);

            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips delete mode and relabels the button to match: false becomes true and
                    // shows OK, then true becomes false and shows Modify again.
                    final Boolean currentState = isDeleteEnabledLiveData.getValue();
                    final boolean newState = !currentState;
                    isDeleteEnabledLiveData.setValue(newState);
                    mNavbarModifyButton.getTitleTextView().setText(newState ? Languages.getOk() : Languages.getModify());
                }
            });
        }

        initEmptyViewUI();

        return lContentView;
    }

    /**
     * Each value is read for this section with DesignType.COMMERCE_PROFILE. The early return keeps
     * uiParams from being rebuilt if onCreate runs again on the same instance.
     */
    private void generateUIParams() {
        if (uiParams != null) {
            return;
        }

        uiParams = new UIParams();

        final ShopRadioView.UIParams radioUIParams = new ShopRadioView.UIParams();
        radioUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptionselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        radioUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.radioButtonUIParams = radioUIParams;

        uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignAddressNoaddresstitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressiconcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignAddressSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressAddbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.saveAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressaddbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.addAddressLabel = Languages.getProfileAddAdress();

        // The list background is the configured colour combined with its separate configured
        // opacity through UiUtils.addOpacity.
        uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
    }

    /**
     * Styles the no-address state. Its action button shares addAddressClickListener with the add
     * button that refreshUI appends to the list.
     */
    private void initEmptyViewUI() {
        //Title
        final GBTextView title = emptyContainerView.findViewById(R.id.empty_textview);
        title.setGBSettingsFont(uiParams.emptyScreenTextFont);
        title.setText(Languages.getShopProfileNoAddress());

        //Icon
        final ImageView icon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        icon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        icon.setColorFilter(uiParams.emptyScreenIconColor);

        //Action button
        final GBButtonIcon actionButton = emptyContainerView.findViewById(R.id.empty_action_button);
        actionButton.styleButtonWithLevel(1, uiParams.noAddressAddButton);
        actionButton.setText(Languages.getProfileAddAdress());
        actionButton.setOnClickListener(addAddressClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Running the rebuild in onStart means addresses added on the add-address screen appear
        // when the user returns.
        refreshUI();
    }

    private void refreshUI() {
        // Before onCreateView the container is null, so there is nothing to rebuild yet.
        if (addressesContainer == null) {
            return;
        }

        // Removes both the old address rows and the old add button, so each refresh builds the
        // list again from scratch with no duplicates.
        addressesContainer.removeAllViews();

        // With no addresses the radio handler is not recreated and the empty state takes over the
        // screen.
        if (!GBAppUser.instance().getCustomer().hasAddress()) {
            showEmptyView();
        } else {
            //Add addresses
            refreshAddressUI(uiParams.radioButtonUIParams);

            //Sync selected addresses
            refreshSelectedAddresses();

            //Add "add address button" to listview
            addAddAddressButton();

            hideEmptyView();
        }
    }

    //Make sure the default address is at top!
    private void refreshAddressUI(final ShopRadioView.UIParams uiParams) {
        // A new handler on each rebuild so it only tracks the rows created in this pass.
        this.ShopRadioGroupHandler = new ShopRadioGroupHandler(addressClickListener, true);

        boolean isFirstView = true;

        final List<GBCustomerAddress> reOrderedAddresses = new ArrayList<>();

        // Moves the default address to the front and keeps the rest in their original order.
        // Example: addresses A, B, C with default B give B, A, C. Ids are compared without regard
        // to case, and when no id matches, the order stays as it was.
        for (GBCustomerAddress address : GBAppUser.instance().getCustomer().getAllAddresses()) {
            if (address.getId().equalsIgnoreCase(GBAppUser.instance().getCustomer().getDefaultAddress())) {
                reOrderedAddresses.add(0, address);
            } else {
                reOrderedAddresses.add(address);
            }
        }

        // Only the first row, the default, gets a zero top margin; every later row gets
        // profile_shop_address_margin.
        for (GBCustomerAddress address : reOrderedAddresses) {
            addRadioView(uiParams, addressesContainer, address, this.ShopRadioGroupHandler, isFirstView);
            isFirstView = false;
        }
    }

    private void addRadioView(final ShopRadioView.UIParams uiParams, final ViewGroup addressesContainer, final GBCustomerAddress address,  final ShopRadioGroupHandler OptionsHandler, boolean isFirstView) {
        final int marginTop = isFirstView ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

        final ShopRadioButtonContainer container = new ShopRadioButtonContainer(getContext());
        container.initUI(uiParams);
        container.setContent(AddressFormatter.getFormattedAddress(address), null);
        // Registers the row under its address id; that id is what onRadioClick and onRadioDelete
        // later receive.
        OptionsHandler.listenTo(container, address.getId());
        addressesContainer.addView(container);

        // addView has already given the row layout params made by its parent, and this cast holds
        // only while profile_addresses_container is a LinearLayout.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = marginTop;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(layoutParams);

        // Subscribes the row to the shared delete-mode LiveData so it follows the Modify toggle.
        container.setDeleteModeOn(isDeleteEnabledLiveData);
    }

    private void addAddAddressButton() {
        final GBButtonIcon addAddressButton = new GBButtonIcon(getActivity());

        final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        addAddressButton.setLayoutParams(lParams);

        addAddressButton.styleButtonWithLevel(1, uiParams.newAddressButton);
        // Falls back to the language string when the configured label fails Utils.isStringValid.
        addAddressButton.setText(Utils.isStringValid(uiParams.addAddressLabel) ? uiParams.addAddressLabel : Languages.getProfileAddAdress());
        addAddressButton.setOnClickListener(addAddressClickListener);

        addressesContainer.addView(addAddressButton);
    }

    private void showEmptyView() {
        // fillViewport lets the empty state stretch to the full scroll view height. The Modify
        // button is hidden because there are no rows to delete.
        scrollView.setFillViewport(true);
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        addressesContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        // Undoes every change made by showEmptyView so the list, not the empty state, fills the
        // screen.
        scrollView.setFillViewport(false);
        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.VISIBLE);
    }

    /* -------------------------
     * Action add/sync addresses
     * ------------------------- */
    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // disable button until we come back to this screen
                GBButtonIcon buttonIcon = (GBButtonIcon) v;
                // Disabling the button stops repeated taps from opening several add screens before
                // the user returns.
                buttonIcon.setEnabled(false);

                ProfileActionScreenActivity.startActivityAddAddress(getActivity(), mSectionId, uiParams.formUIParams);
            }
        }
    };

    // The request holds its listener weakly: kept here until it answers.
    private GBApiUserManager.GBApiUserListener mDeleteListener;

    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        @Override
        public void onRadioClick(String identifier, View v) {
            // The fragment is the listener here. On success it re-selects the radio that matches
            // the customer's stored default address, and on failure it shows the received message.
            GBApiCommerceUserManager.instance().doUpdateDefaultShippingAddress(v.getContext(), identifier, ProfileCustomerAddressesFragment.this);
        }

        @Override
        public void onRadioDelete(String identifier, View v) {
            // Each delete replaces mDeleteListener, so only the most recent delete's listener is
            // held by this field.
            GBApiCommerceUserManager.instance().doDeleteAddress(v.getContext(), mDeleteListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // Removes the row from the handler, then refreshUI rebuilds the list from the
                    // customer data. Deleting the last address therefore ends on the empty state.
                    ProfileCustomerAddressesFragment.this.ShopRadioGroupHandler.deleteRadioView(identifier);
                    refreshUI();
                }

                @Override
                public void onRequestFailed(String receivedMessage) {
                    // Reports the failure for this id to the handler and shows the received
                    // message only if the fragment is still attached to an activity.
                    ProfileCustomerAddressesFragment.this.ShopRadioGroupHandler.failedDeleting(identifier);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), receivedMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, identifier, true);
        }
    };

    @Override
    public void onRequestSuccess() {
        // Success of the default-address update started in onRadioClick.
        refreshSelectedAddresses();
    }

    @Override
    public void onRequestFailed(String receivedMessage) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), receivedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshSelectedAddresses() {
        if (ShopRadioGroupHandler != null) {
            // Selects the row whose id equals the customer's current default address id, keeping
            // the radio state in line with the stored data after a list rebuild or an update.
            ShopRadioGroupHandler.setSelectedRadio(GBAppUser.instance().getCustomer().getDefaultAddress());
        }
    }
}

/*
 * Shows the customer's saved addresses as a list of radio rows during checkout. Tapping a row
 * returns that address to the host activity and closes it; the add buttons open a separate
 * add-address screen. Style values are read once in onCreate into a UIParams holder, which later
 * lifecycle steps depend on. onCreateView builds the fixed layout and the empty-state view.
 * onStart rebuilds the address list every time the fragment becomes visible. onResume re-enables
 * the add buttons that a click disables.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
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
import com.obvizo.v2.core.users.data.AddressFormatter;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering matters: onCreate must fill uiParams before onCreateView reads it. onCreateView must
 * assign the views before onResume and refreshUI touch them.
 */
public class CommerceCheckoutAddressesFragment extends CommerceCheckoutModalBaseFragment {

    /**
     * Sent back unchanged in the result intent as IS_SHIPPING, so the caller can tell which
     * checkout address slot the chosen id belongs to.
     */
    private boolean isShipping;
    private ViewGroup addressesContainer;
    private ObservableScrollView scrollView;
    private View emptyContainerView;

    private ShopRadioGroupHandler addressesHandler;

    /**
     * Id of the address shown first and checked. If it is null or not a valid string, refreshUI
     * replaces it with the customer's default address before building rows.
     */
    private String currentSelectedAddressId;

    /**
     * Stays null while the customer has no address. It is replaced by a new button on every list
     * rebuild, so onResume only re-enables the current one.
     */
    private GBButtonIcon addAddressButton;

    private UIParams uiParams;


    /**
     * With this constructor the fields keep their Java defaults: isShipping is false and no
     * address id is preselected.
     */
    public CommerceCheckoutAddressesFragment() {
    }

    public CommerceCheckoutAddressesFragment(String sectionId, String currentSelectedAddressId, boolean shipping) {
        super(sectionId);
        this.currentSelectedAddressId = currentSelectedAddressId;
        this.isShipping = shipping;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateView, because that method and initEmptyViewUI dereference
        // uiParams.
        generateUIParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the setEnabled(false) done by addAddressClickListener, so the add buttons work
        // again when returning from the add-address screen.
        emptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
        if (addAddressButton != null) {
            addAddressButton.setEnabled(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shop_profile_address_fragment, container, false);

        // Extra top padding equal to the collapsed navbar height keeps the first row below the
        // navbar.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
        rootView.setBackgroundColor(uiParams.backgroundColor);

        emptyContainerView = rootView.findViewById(R.id.empty_container);
        addressesContainer = rootView.findViewById(R.id.profile_addresses_container);
        scrollView = rootView.findViewById(R.id.profile_addresses_scrollview);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        // Lets the list scroll through the padding area instead of being clipped at the padding
        // edge.
        scrollView.setClipToPadding(false);

        // The navbar scroll link is only set up when the host is a GBNavbarActivity. Other hosts
        // get a plain scroll view.
        if(getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            builder.setAnimThreshold(0);
            builder.setScrollView(scrollView);
            builder.build();
        }

        initEmptyViewUI();

        return rootView;
    }

    private void generateUIParams() {
        // Guard so the design settings are read only once per fragment instance, even if onCreate
        // runs again on the same object.
        if (uiParams == null) {
            uiParams = new UIParams();

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state icon is tinted with the title font colour rather than a dedicated
            // setting.
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            uiParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state button and the in-list add button are styled from the same
            // new-address button setting.
            uiParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addAddressLabel = Languages.getCommerceCheckoutAddAddress();

            uiParams.radioButtonUIParams = new ShopRadioView.UIParams();
            uiParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();

            uiParams.formUIParams = new ProfileCustomerAddAddressFragment.UIParams();
            uiParams.formUIParams.backgroundColor = uiParams.backgroundColor;
            uiParams.formUIParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.formUIParams.crossButtonColor = uiParams.titleFont.getColor();
            uiParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The form title keeps the checkout title font's face and colour, but its size is
            // taken from the navbar title font.
            uiParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());

            final GBSettingsFont fieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            final GBSettingsFont fieldLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Form fields get no fill. Their label and border both use the colour of the checkout
            // text font.
            uiParams.formUIParams.fieldBackgroundColor = Color.TRANSPARENT;
            uiParams.formUIParams.fieldTextFont = fieldTextFont;
            uiParams.formUIParams.fieldLabelColor = fieldLabelFont.getColor();
            uiParams.formUIParams.fieldBoderColor = fieldLabelFont.getColor();
        }
    }

    /**
     * Configures the empty-state text, icon and button once per view creation. refreshUI only
     * toggles its visibility.
     */
    private void initEmptyViewUI() {
        GBTextView emptyText = emptyContainerView.findViewById(R.id.empty_textview);
        emptyText.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyText.setText(Languages.getShopProfileNoAddress());

        ImageView emptyIcon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyIcon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        emptyIcon.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon addAddressButtonEmpty = emptyContainerView.findViewById(R.id.empty_action_button);
        addAddressButtonEmpty.styleButtonWithLevel(1, uiParams.noAddressAddButton);
        addAddressButtonEmpty.setText(Languages.getCommerceCheckoutAddAddress());
        addAddressButtonEmpty.setOnClickListener(addAddressClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding in onStart means an address just added on the add-address screen shows up
        // when this fragment becomes visible again.
        refreshUI();
    }

    private void refreshUI() {
        // Skips the rebuild when the view has not been created yet, since the container is
        // assigned in onCreateView.
        if (addressesContainer != null) {
            // Removes old rows and the previous add button before adding fresh ones, so repeated
            // onStart calls do not duplicate content.
            this.addressesContainer.removeAllViews();

            GBCustomer customer = GBAppUser.instance().getCustomer();

            if (!customer.hasAddress()) {
                showEmptyView();
            } else {
                // Falls back to the customer's default address when no valid id was passed in or
                // kept from earlier.
                if (!Utils.isStringValid(this.currentSelectedAddressId)) {
                    this.currentSelectedAddressId = customer.getDefaultAddress();
                }
                // Order matters: refreshAddressUI creates addressesHandler, which
                // refreshSelectedAddresses then uses. The add button is appended after the rows so
                // it sits at the bottom.
                this.refreshAddressUI(uiParams.radioButtonUIParams);
                this.refreshSelectedAddresses();
                addAddAddressButton();
                hideEmptyView();
            }
        }
    }

    private void refreshAddressUI(ShopRadioView.UIParams radioUIParams) {
        // A new handler is created for each rebuild, so it only knows the rows added in this pass.
        addressesHandler = new ShopRadioGroupHandler(addressClickListener, false);

        // The currently selected address is listed first
        List<GBCustomerAddress> addresses = new ArrayList<GBCustomerAddress>();
        List<GBCustomerAddress> addressesModels = GBAppUser.instance().getCustomer().getAllAddresses();
        // Matching ignores case. Example: addresses A, B, C with B selected become B, A, C. If two
        // ids matched, the later one would end up first.
        for (GBCustomerAddress model : addressesModels) {
            if(model.getId().equalsIgnoreCase(currentSelectedAddressId)) {
                addresses.add(0, model);
            } else {
                addresses.add(model);
            }
        }

        // Only the first row gets a zero top margin. Every following row is spaced by the address
        // margin dimension.
        boolean isFirst = true;
        for (GBCustomerAddress address : addresses) {
            addRadioView(radioUIParams, this.addressesContainer, address, addressesHandler, isFirst);
            isFirst = false;
        }
    }

    private void addRadioView(ShopRadioView.UIParams radioUIParams, ViewGroup container, GBCustomerAddress address, final ShopRadioGroupHandler handler, boolean isFirst) {
        int topMargin = isFirst ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

        ShopRadioButtonContainer radioButtonContainer = new ShopRadioButtonContainer(getContext());
        radioButtonContainer.initUI(radioUIParams);
        // The row text is the formatted address, and the second content argument is left null.
        radioButtonContainer.setContent(AddressFormatter.getFormattedAddress(address), null);

        // Registers the row under the address id, so clicks reach addressClickListener with that
        // id and setSelectedRadio can find it.
        handler.listenTo(radioButtonContainer, address.getId());

        container.addView(radioButtonContainer);

        // Layout params are read after addView, once the parent has supplied them. The cast relies
        // on the container using LinearLayout params.
        LinearLayout.LayoutParams radioLP = (LinearLayout.LayoutParams) radioButtonContainer.getLayoutParams();
        radioLP.topMargin = topMargin;
        radioLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        radioLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioButtonContainer.setLayoutParams(radioLP);
    }

    private void addAddAddressButton() {
        addAddressButton = new GBButtonIcon(getActivity());

        // The button spans the full width, and its top margin separates it from the last address
        // row.
        LinearLayout.LayoutParams addButtonLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addButtonLP.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        addAddressButton.setLayoutParams(addButtonLP);

        addAddressButton.styleButtonWithLevel(1, uiParams.newAddressButton);
        addAddressButton.setText(Languages.getCommerceCheckoutAddAddress());
        addAddressButton.setOnClickListener(addAddressClickListener);
        addressesContainer.addView(addAddressButton);
    }

    private void showEmptyView() {
        // Fill-viewport makes the empty-state view stretch to the full visible height, since the
        // list is hidden.
        scrollView.setFillViewport(true);
        emptyContainerView.setVisibility(View.VISIBLE);
        addressesContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        // Turns fill-viewport off again so the address list uses its natural height.
        scrollView.setFillViewport(false);
        emptyContainerView.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.VISIBLE);
    }

    private void refreshSelectedAddresses() {
        if (addressesHandler != null) {
            // Checks the row whose id equals the current selection, which refreshAddressUI placed
            // first.
            addressesHandler.setSelectedRadio(currentSelectedAddressId);
        }
    }

    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        // Deleting addresses is not offered here, so delete events do nothing.
        @Override
        public void onRadioDelete(String id, View view) {
        }

        @Override
        public void onRadioClick(String id, View view) {
            // A single tap ends the screen. The chosen id and the shipping flag go back as extras,
            // with RESULT_OK, to whoever started the host activity.
            Intent intent = new Intent();
            intent.putExtra("ADDRESS_ID", id);
            intent.putExtra("IS_SHIPPING", isShipping);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // Disabling the tapped button blocks a second launch of the add-address screen
                // while it opens. onResume enables it again.
                v.setEnabled(false);
                ProfileActionScreenActivity.startActivityAddAddress(getActivity(), mSectionId, uiParams.formUIParams);
            }
        }

    };

    /**
     * Plain holder for style values read from the checkout design settings, shared by the empty
     * view, the radio rows and the add-address form.
     */
    public static class UIParams {
        public int backgroundColor;
        public GBSettingsFont titleFont;

        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;

        public GBSettingsButton newAddressButton;
        public GBSettingsButton noAddressAddButton;
        public String addAddressLabel;

        public ShopRadioView.UIParams radioButtonUIParams;

        public ProfileCustomerAddAddressFragment.UIParams formUIParams;
    }

}

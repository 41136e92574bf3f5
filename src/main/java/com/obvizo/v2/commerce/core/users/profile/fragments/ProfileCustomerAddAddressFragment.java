/*
 * Shows a form for adding a customer address and sends it when the user saves. On creation the UI
 * params come from the factory argument, the saved arguments or design defaults. The view then
 * starts a shipping-countries request. Countries and states come back through onRequestResponse
 * and are posted to LiveData, whose observers fill the dropdowns. The country observer and each
 * country selection request that country's states. Postal-code edits guess the state after a short
 * pause. Save validates the fields top to bottom, checks the network and calls
 * GBApiCommerceUserManager; success finishes the host activity and failure shows a toast.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser;
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.commerce.core.utils.ShippingUtils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The fragment passes itself as the listener both to the GeoAPIManager country and state requests
 * and to the add-address call, so every asynchronous result comes back through the callbacks
 * below.
 */
public class ProfileCustomerAddAddressFragment extends ProfileCustomerDetailBaseFragment implements GeoAPIManager.GeoAPIManagerListener, GBApiUserManager.GBApiUserListener {

    /**
     * Serializable so it can be stored in the arguments Bundle with putSerializable and read back
     * in onCreate after the fragment is recreated.
     */
    public static class UIParams implements Serializable {

        public GBSettingsButton saveButtonSettings;

        /**
         * Colors are packed ARGB ints, passed as they are to setBackgroundColor and to the field
         * styling in initUI.
         */
        public int backgroundColor;
        public GBSettingsFont pageTitleFont;
        public int crossButtonColor;
        public int fieldBoderColor;
        public int fieldBackgroundColor;
        public GBSettingsFont fieldTextFont;
        public int fieldLabelColor;
    }

    //UI items
    private LinearLayout mAddAddressContainer;
    /**
     * Used as the navbar scroll target, as the root of the VAT field show and hide transitions,
     * and for scrolling to an invalid field.
     */
    private ObservableScrollView mScrollView;
    private UIParams mUIParams;
    private GBProfileBasicField mFirstnameField;
    private GBProfileBasicField mLastnameField;
    private GBProfileBasicField mCompanyField;
    private GBProfileBasicField mVatnumberField;
    private GBProfileBasicField mAddressField;
    private GBProfileBasicField mAddress2Field;
    private GBProfileBasicField mZipcodeField;
    private GBProfileBasicField mCityField;
    private GBProfileDropdown mCountryField;
    private GBProfileDropdown mStateField;

    //Live Data
    private MutableLiveData<List<GBGeoRegion>> mStatesLiveData = new MutableLiveData<>();
    /**
     * The state list is kept in the same order as the state dropdown, so a spinner position maps
     * straight to a region by index. The country list is used to turn the displayed country name
     * back into its code.
     */
    private MutableLiveData<List<GBGeoRegion>> mCountriesLiveData = new MutableLiveData<>();
    /**
     * Carries a state code guessed from the postal code. postValue is used because the guess can
     * arrive from a network callback.
     */
    private MutableLiveData<String> mAutoDetectedStateLiveData = new MutableLiveData<>();

    //Observers
    private Observer<List<GBGeoRegion>> mStatesObserver = new Observer<List<GBGeoRegion>>() {
        // Turns the regions into names in the same order and selects the first one. A null or
        // empty list gives an empty dropdown, which is hidden, so countries without states show no
        // state field.
        @Override
        public void onChanged(List<GBGeoRegion> states) {

            List<String> statesNames = new ArrayList<>();

            if (states != null) {
                for (GBGeoRegion state : states) {
                    statesNames.add(state.getRegionName());
                }
            }

            mStateField.refreshSpinnerElements(statesNames, 0);
            mStateField.setVisibility(statesNames.isEmpty() ? View.GONE : View.VISIBLE);

            //Edge case: user starts typing postalcode before the country/states are known -> need to autoupdate when it's the case
            if (mZipcodeField != null && mZipcodeField.getFieldData() != null && !statesNames.isEmpty()) {
                autoDetectState(mZipcodeField.getFieldData());
            }
        }
    };

    private Observer<List<GBGeoRegion>> mCountriesObserver = new Observer<List<GBGeoRegion>>() {
        // The preselected country starts as the device locale's country name, shown in that
        // locale. A known commerce address country code replaces it. An index of -1 falls back to
        // the first entry, so a commerce code that matches no name selects index 0 even when the
        // locale matched.
        @Override
        public void onChanged(List<GBGeoRegion> countries) {

            List<String> countriesNames = ShippingUtils.INSTANCE.getCountriesNameList(countries);

            // For example, a French device locale yields the French name of France. This only
            // matches if the list uses the same spelling.
            int currentCountryIndex = countriesNames.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()));

            //We refresh the dropdown and set the current country
            GBCommerceBaseInfos baseInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();

            if (baseInfos != null) {
                String currentCountryCode = baseInfos.commerce_address.country;

                if (currentCountryCode != null) {
                    currentCountryIndex = countriesNames.indexOf(ShippingUtils.INSTANCE.getCountryNameByCode(countries, currentCountryCode));
                }
            }

            if (currentCountryIndex < 0) {
                currentCountryIndex = 0;
            }

            // States are requested explicitly here so the state list follows the preselected
            // country as soon as the countries load.
            mCountryField.refreshSpinnerElements(countriesNames, currentCountryIndex);

            //notify for states
            requestStatesForSelectedDropdown();
        }
    };

    /**
     * Created lazily on the main looper in autoDetectState. It is shared by all detection runs, so
     * clearing it cancels any pending run.
     */
    private Handler mHandler;
    private Observer<String> mAutoDetectedStateObserver = new Observer<String>() {
        // Null codes are ignored. Otherwise the code is looked up in the current state list and
        // that position is selected; updateSelectedStateByIndex ignores INVALID_POSITION.
        @Override
        public void onChanged(String stateCode) {
            if (stateCode != null) {
                List<GBGeoRegion> states = mStatesLiveData.getValue();
                if (states != null) {
                    int stateIndex = ShippingUtils.INSTANCE.getIndexOfStateCode(states, stateCode);
                    updateSelectedStateByIndex(stateIndex);
                }
            }
        }
    };

    /**
     * No UI params are passed, so onCreate builds them from the design settings for this section.
     */
    public static ProfileCustomerAddAddressFragment newInstance(String sectionId) {

        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();

        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The params go both into the arguments, to survive recreation, and straight into the field,
     * so the first onCreate uses the same object.
     */
    public static ProfileCustomerAddAddressFragment newInstance(String sectionId, UIParams uiParams) {

        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        args.putSerializable("ui_params", uiParams);
        fragment.setArguments(args);
        fragment.mUIParams = uiParams;

        return fragment;
    }

    /**
     * The design defaults are keyed by mSectionId, so they are built only after recoverBundle and
     * super.onCreate have run. They are built only when neither the factory nor the arguments
     * supplied params.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        recoverBundle(savedInstanceState);

        super.onCreate(savedInstanceState);

        if (getArguments() != null && mUIParams == null) {
            mUIParams = (UIParams) getArguments().getSerializable("ui_params");
        }
        if (mUIParams == null) {
            generateDefaultUIParams();
        }
    }

    /**
     * The cross color reuses the page title font color. Fields get a transparent background, and
     * their border and label share the infos font color, while the typed text uses the text font.
     */
    private void generateDefaultUIParams() {
        mUIParams = new UIParams();

        mUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mUIParams.crossButtonColor = DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE).getColor();
        mUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mUIParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        //Generating fields default params
        GBSettingsFont infosFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont infosFontLabel = DesignSettings.getGbsettingsSectionsDesignAddressInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        mUIParams.fieldBackgroundColor = Color.TRANSPARENT;
        mUIParams.fieldBoderColor = infosFontLabel.getColor();
        mUIParams.fieldTextFont = infosFont;
        mUIParams.fieldLabelColor = infosFontLabel.getColor();
    }

    /**
     * Order matters here. inflateViews must run before initUI, which configures the fields and
     * starts the countries request, and before the observers, which touch the dropdowns. The
     * observers are bound to the view lifecycle; a response posted before observe still arrives,
     * because LiveData delivers its latest value when observation starts.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.shop_profile_add_address_fragment, container, false);
        rootView.setBackgroundColor(mUIParams.backgroundColor);

        mAddAddressContainer = (LinearLayout) rootView.findViewById(R.id.addAddressContainer);
        //setup the padding for the collapsed navbar
        int paddingTop = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mAddAddressContainer.getPaddingTop();
        mAddAddressContainer.setPadding(mAddAddressContainer.getPaddingLeft(), paddingTop, mAddAddressContainer.getPaddingRight(), mAddAddressContainer.getPaddingBottom());

        GBButtonIcon saveButton = rootView.findViewById(R.id.profile_add_address_save_button);
        saveButton.styleButtonWithLevel(1, mUIParams.saveButtonSettings);
        saveButton.setText(Languages.getShopProfileAddressSave());
        // Nothing is sent until getInvalidField returns null. Then the keyboard is hidden and,
        // without a network, an error banner is shown instead of sending.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View incorrectField = getInvalidField();
                if (incorrectField == null) {
                    if (getActivity() != null) {
                        UiUtils.hideSoftKeyboard(getActivity());
                    }
                    if (!GBNetworkManager.isNetworkAvailable()) {
                        BannerMessageManager bannerMessageManager = BannerMessageManager.getInstance();
                        BannerMessageManager.BannerMessageData messageData = new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError());
                        messageData.setType(BannerMessageManager.InfoBannerType.ERROR);
                        messageData.setTimeout(2000L);
                        // The banner id matches the one set on the BannerMessageView below, which
                        // is how the message reaches this screen's banner. It disappears after
                        // 2000 ms.
                        bannerMessageManager.displayMessage("addAddress", messageData);
                    } else {
                        addAddress();
                    }
                } else {
                    showIncorrectField(incorrectField);
                }
            }
        });

        inflateViews(rootView);
        initUI();

        //Observers
        mStatesLiveData.observe(getViewLifecycleOwner(), mStatesObserver);
        mCountriesLiveData.observe(getViewLifecycleOwner(), mCountriesObserver);
        mAutoDetectedStateLiveData.observe(getViewLifecycleOwner(), mAutoDetectedStateObserver);

        BannerMessageView bannerMessageView = rootView.findViewById(R.id.view_top_banner);
        bannerMessageView.setBannerId("addAddress");

        // The navbar helper is attached only when the host activity has a navbar. A threshold of 0
        // makes it react from the first scroll pixel.
        if (getActivity() != null && (getActivity() instanceof GBNavbarActivity)) {

            NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            builder.setAnimThreshold(0);
            builder.setScrollView(mScrollView);
            builder.build();
        }

        return rootView;
    }

    private void inflateViews(View rootView) {
        mScrollView = (ObservableScrollView) rootView.findViewById(R.id.profile_add_address_scrollview);
        mFirstnameField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_firstname_field);
        // Focuses the first-name field and asks the window to show the soft keyboard when the
        // screen opens.
        mFirstnameField.getEditTextContainer().askFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mLastnameField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_lastname_field);
        mCompanyField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_company_field);
        mVatnumberField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_vat_number_field);
        mAddressField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_address_field);
        mAddress2Field = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_address2_field);
        mZipcodeField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_zipcode_field);
        mCityField = (GBProfileBasicField) rootView.findViewById(R.id.profile_add_address_city_field);
        mCountryField = (GBProfileDropdown) rootView.findViewById(R.id.profile_add_address_country_field);
        mStateField = (GBProfileDropdown) rootView.findViewById(R.id.profile_add_address_state_field);
    }

    private void initUI() {

        GBAbsField.UIParams fieldParams = new GBAbsField.UIParams();
        fieldParams.mFieldBackgroundColor = mUIParams.fieldBackgroundColor;
        fieldParams.mFieldBorderColor = mUIParams.fieldBoderColor;
        fieldParams.mFieldTextFont = mUIParams.fieldTextFont;
        fieldParams.mLabelColor = mUIParams.fieldLabelColor;

        mLastnameField.initField(fieldParams, true);
        mLastnameField.setLabel(Languages.getShopLastName());
        mLastnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mFirstnameField.initField(fieldParams, true);
        mFirstnameField.setLabel(Languages.getShopFirstName());
        mFirstnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        initCompanyField(fieldParams);
        initVatNumberField(fieldParams);

        mAddressField.initField(fieldParams, true);
        mAddressField.setLabel(Languages.getAddress());
        mAddressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mAddress2Field.initField(fieldParams, false);
        mAddress2Field.setLabel(Languages.getAddressLine2());
        mAddress2Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mZipcodeField.initField(fieldParams, true);
        mZipcodeField.setLabel(Languages.getPostalOrZipCode());
        mZipcodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Every change reschedules state detection, and the 500 ms debounce in autoDetectState
        // keeps fast typing down to a single lookup.
        mZipcodeField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String new_text = charSequence.toString();
                autoDetectState(new_text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCityField.initField(fieldParams, true);
        mCityField.setLabel(Languages.getCity());
        mCityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // generateCountriesElements only starts the request; the dropdown is filled later by
        // mCountriesObserver. Each selection, including ones made by code, requests the states of
        // the newly selected country.
        mCountryField.initFieldMaterialStyle(fieldParams, true);
        mCountryField.setLabel(Languages.getCountry());
        generateCountriesElements();
        mCountryField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                requestStatesForSelectedDropdown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mStateField.initFieldMaterialStyle(fieldParams, true);
        mStateField.setLabel(Languages.getStateOrRegion());

        // Runs last, so the prefilled names land in fields that are already set up.
        autoFillFields();
    }

    private void initCompanyField(GBAbsField.UIParams fieldParams) {

        // OPTIONAL is used while the commerce info has not loaded yet.
        GBCommerceBaseInfos.FieldVisibility fieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;

        if (CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null) {
            fieldVisibility = CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().company_visibility;
        }

        mCompanyField.initField(fieldParams, fieldVisibility);
        mCompanyField.setLabel(Languages.getShopCompany());
        mCompanyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mCompanyField.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Company text drives the VAT field only when VAT is OPTIONAL. Typing the first
                // character reveals it; deleting the last one hides it.
                if (CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {

                    if (s.length() > 0 && mVatnumberField.getVisibility() != View.VISIBLE && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {

                        // Animates the layout change inside the scroll view when the VAT field
                        // appears.
                        TransitionManager.beginDelayedTransition(mScrollView);
                        mVatnumberField.setVisibility(View.VISIBLE);
                    } else if (s.length() == 0) {
                        // The hidden VAT field is also emptied, because addAddress reads its value
                        // whatever its visibility, so no leftover text is sent.
                        TransitionManager.beginDelayedTransition(mScrollView);
                        mVatnumberField.setVisibility(View.GONE);
                        mVatnumberField.cleanField();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initVatNumberField(GBAbsField.UIParams fieldParams) {

        // OPTIONAL is used while the commerce info is missing. A MANDATORY setting makes the field
        // visible from the start, so getInvalidField always checks it.
        GBCommerceBaseInfos.FieldVisibility fieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;

        if (CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null) {
            fieldVisibility = CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility;
        }
        if (fieldVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            mVatnumberField.setVisibility(View.VISIBLE);
        }
        mVatnumberField.initField(fieldParams, fieldVisibility);
        mVatnumberField.setLabel(Languages.getShopVatNumber());
        // Caps the VAT input at 50 characters.
        mVatnumberField.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mVatnumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    private void autoFillFields() {
        // Prefills only the names, and only for a logged-in customer. Blank values are skipped so
        // they never overwrite the fields.
        if (GBApiUserManager.instance().isLoggedIn()) {
            GBCustomer customer = GBAppUser.instance().getCustomer();
            String firstname = customer.getFirstName();
            if (Utils.isStringValid(firstname)) {
                mFirstnameField.setText(firstname);
            }
            String lastname = customer.getLastName();
            if (Utils.isStringValid(lastname)) {
                mLastnameField.setText(lastname);
            }
        }
    }

    private void generateCountriesElements() {
        // The result comes back through onRequestResponse with isCountriesResponse set to true.
        GeoAPIManager.instance().getShippingCountries(ProfileCustomerAddAddressFragment.this);
    }

    /**
     * Maps the displayed country name back to its code through the loaded country list. Before
     * countries load, the list is null.
     */
    private String getCountryCodeFromSelectedDropdown() {
        List<GBGeoRegion> countries = mCountriesLiveData.getValue();
        return ShippingUtils.INSTANCE.getCountryCodeByName(countries, mCountryField.getFieldData());
    }

    private String getStateCodeFromSelectedDropdown() {

        // Returns an empty string when the dropdown is empty, has no selection, or has more rows
        // than the stored list. With 10 states and position 3 selected, it returns
        // states.get(3).getRegionCode().
        String stateId = "";

        if (mStateField.getSpinner().getCount() > 0) {
            int stateIndex = mStateField.getSpinner().getSelectedItemPosition();
            List<GBGeoRegion> states = mStatesLiveData.getValue();

            if (states != null && stateIndex != AdapterView.INVALID_POSITION && stateIndex < states.size()) {
                stateId = states.get(stateIndex).getRegionCode();
            }
        }

        return stateId;
    }

    //Communication

    private void addAddress() {
        // Exits without sending if the fragment has been detached, because the call needs the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // Text fields are sent as typed; country and state are sent as codes derived from the
        // dropdown selections.
        GBApiCommerceUserManager.instance().doAddAddress(getActivity(), this,
                mFirstnameField.getFieldData(),
                mLastnameField.getFieldData(),
                mCompanyField.getFieldData(),
                mVatnumberField.getFieldData(),
                mAddressField.getFieldData(),
                mAddress2Field.getFieldData(),
                mZipcodeField.getFieldData(),
                mCityField.getFieldData(),
                getCountryCodeFromSelectedDropdown(),
                getStateCodeFromSelectedDropdown()
        );
    }

    //Error management

    private View getInvalidField() {

        // Fields are checked in on-screen order. The first failing field shows its error animation
        // and is returned, so each tap reports exactly one field.
        if (!mFirstnameField.isFieldReadyToBeSent()) {
            mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
            return mFirstnameField;
        }

        if (!mLastnameField.isFieldReadyToBeSent()) {
            mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
            return mLastnameField;
        }

        if (!mCompanyField.isFieldReadyToBeSent()) {
            mCompanyField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCompanyField;
        }

        // VAT is checked only while it is visible, so an OPTIONAL VAT hidden by an empty company
        // never blocks saving.
        if (mVatnumberField.getVisibility() == View.VISIBLE) {
            if (!mVatnumberField.isFieldReadyToBeSent()) {
                mVatnumberField.animateFieldError(Languages.getShopErrorFieldRequired());
                return mVatnumberField;
            }
        }

        if (!mAddressField.isFieldReadyToBeSent()) {
            mAddressField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mAddressField;
        }

        if (!mAddress2Field.isFieldReadyToBeSent()) {
            mAddress2Field.animateFieldError(Languages.getShopErrorFieldRequired());
            return mAddress2Field;
        }

        if (!mZipcodeField.isFieldReadyToBeSent()) {
            mZipcodeField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mZipcodeField;
        }

        if (!mCityField.isFieldReadyToBeSent()) {
            mCityField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCityField;
        }

        // A country whose displayed name maps to no valid code counts as missing.
        if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            mCountryField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCountryField;
        }

        // The state is required only when the selected country has states. Its error is shown on
        // the country field, and that field is returned.
        if (mStateField.getSpinner().getCount() > 0 && !Utils.isStringValid(mStateField.getFieldData())) {
            mCountryField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCountryField;
        }

        return null;
    }

    ///////////////////
    //  Listeners    //
    ///////////////////

    private void requestStatesForSelectedDropdown() {
        // Called from the countries observer and from every country selection. The country code is
        // read at call time, so it reflects the current selection.
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown());
    }

    @Override
    public void onRequestResponse(List<GBGeoRegion> list, boolean isCountriesResponse) {

        if (list != null) {
            if (isCountriesResponse) {
                mCountriesLiveData.postValue(list);
            } else {
                ArrayList<GBGeoRegion> statesList = new ArrayList<>(list);
                Collections.sort(statesList, new GBGeoRegion.RegionNameComparator());
                mStatesLiveData.postValue(statesList);
            }
        } else {
            if (isCountriesResponse) {
                mCountriesLiveData.postValue(new ArrayList<GBGeoRegion>());
            } else {
                mStatesLiveData.postValue(new ArrayList<GBGeoRegion>());
            }
        }
    }

    /**
     * Inside the checkout flow, the customer's default address id is returned with IS_SHIPPING set
     * to true. In either case the host activity is closed.
     */
    @Override
    public void onRequestSuccess() {
        if (getActivity() != null) {
            if (getActivity() instanceof CommerceCheckoutCustomerActivity) {
                Intent result = new Intent();
                result.putExtra("ADDRESS_ID", GBAppUser.instance().getCustomer().getDefaultAddress());
                result.putExtra("IS_SHIPPING", true);

                getActivity().setResult(Activity.RESULT_OK, result);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        // Shows the error message as a short toast, only while the fragment is still attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    ///////////////////
    //  Tools        //
    ///////////////////

    private void showIncorrectField(View incorrectField) {

        // Scrolls to the invalid field's top edge. Only basic text fields get focus; dropdowns are
        // only scrolled into view.
        mScrollView.smoothScrollTo(0, incorrectField.getTop());
        if (incorrectField instanceof GBProfileBasicField) {
            ((GBProfileBasicField) incorrectField).getEditTextContainer().askFocus();
        }
    }

    /**
     * Debounced detection: each call cancels every pending run on the shared handler and schedules
     * a new one 500 ms later. Typing five digits quickly leads to one lookup, 500 ms after the
     * last keystroke. The country is read when the run starts, not when it is scheduled.
     */
    private void autoDetectState(final String zipcode) {

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.removeCallbacksAndMessages(null);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String countryCode = getCountryCodeFromSelectedDropdown();

                //If we support the country we do it locally
                if (AddressStateGuesser.isLocallyDetected(countryCode)) {
                    String stateCode = AddressStateGuesser.getState(getCountryCodeFromSelectedDropdown(), zipcode);
                    mAutoDetectedStateLiveData.postValue(stateCode);
                } else {
                    //otherwise we do a request
                    List<GBGeoRegion> countries = mCountriesLiveData.getValue();
                    GBGeoRegion currentCountry = ShippingUtils.INSTANCE.getGeoRegionFromCountryCode(countries, countryCode);

                    // The remote lookup is skipped for unknown countries and for countries with no
                    // regions, since there is no state to select.
                    if (currentCountry != null && currentCountry.getNbRegions() > 0) {
                        AddressStateGuesser.getShippingStateFromCountryZipcode(countryCode, zipcode, new AddressStateGuesser.ShippingStateListener() {
                            @Override
                            public void onStateFound(String stateCode) {
                                mAutoDetectedStateLiveData.postValue(stateCode);
                            }
                        });
                    }
                }
            }
        };

        mHandler.postDelayed(runnable, 500);
    }

    private void updateSelectedStateByIndex(int stateIndex) {
        // Selects only a valid position that differs from the current one, so repeated guesses do
        // not re-select the same row.
        if (stateIndex != AdapterView.INVALID_POSITION && mStateField.getSpinner().getSelectedItemPosition() != stateIndex) {
            mStateField.getSpinner().setSelection(stateIndex);
        }
    }
}

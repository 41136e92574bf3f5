/*
 * Shows and edits the signed-in customer's first and last name, email, birthday and phone, and
 * links to the change-password screen. onCreateView builds and styles the fields from the
 * section's design settings and fills them from the stored customer. It then requests a fresh copy
 * of the user and refills the fields when that copy differs. Save validates the required fields in
 * order and scrolls to the first bad one, or else sends the update, whose listener closes the
 * activity on success. The birthday is held as text in the configured date format, and the picker,
 * the refill and the save request all convert through that one format; the activity also closes
 * once the user state turns logged out.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.dialogs.GBDatePickerFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileCustomerInfosFragment extends ProfileCustomerDetailBaseFragment {

    private static final String TAG = ProfileCustomerInfosFragment.class.getSimpleName();
    private ObservableScrollView mScrollView;
    private GBProfileBasicField mFirstnameField;
    private GBProfileBasicField mLastnameField;
    private GBProfileBasicField mBirthdayField;
    private GBProfileBasicField mEmailField;
    private GBProfileBasicField mPhoneNumberField;

    /**
     * Customer snapshot last written into the fields; null until the first refreshUI, which makes
     * that call fill the fields unconditionally.
     */
    private GBCustomer currentUser;

    /**
     * Receives the result of doSaveRequest; both callbacks check getActivity() because the reply
     * can arrive after the fragment has detached, and on success the whole activity is finished,
     * not just this fragment.
     */
    private GBApiUserManager.GBApiUserListener apiUserListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestSuccess() {
            if (getActivity() != null) {
                Toast.makeText(getContext(), Languages.getProfileInfosUpdated(), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }

        @Override
        public void onRequestFailed(String errorMessage) {
            if (getActivity() != null) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The section id goes into the arguments so the base class onCreate can read it back into
     * mSectionId, also after the fragment is recreated.
     */
    public static ProfileCustomerInfosFragment newInstance(String sectionId) {
        ProfileCustomerInfosFragment fragment = new ProfileCustomerInfosFragment();
        Bundle bundle = fragment.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The base onCreate loads mSectionId, which every design lookup in onCreateView depends
        // on.
        super.onCreate(savedInstanceState);
        // Observing with this fragment as lifecycle owner stops delivery once it is destroyed;
        // LiveData also hands over its current value when the fragment starts, so a user already
        // logged out closes the screen right away.
        GBApiUserManager.instance().getUserStateLiveData().observe(this, new Observer<GBApiUserManager.UserState>() {
            @Override
            public void onChanged(@Nullable GBApiUserManager.UserState userState) {
                if (userState==GBApiUserManager.UserState.LOGGEDOUT && !getActivity().isFinishing()){
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_infos_fragment, container, false);
        // Set background color and opacity
        view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));
        // Init all fields
        mFirstnameField = view.findViewById(R.id.profile_infos_firstname_field);
        mLastnameField = view.findViewById(R.id.profile_infos_lastname_field);
        mEmailField = view.findViewById(R.id.profile_infos_email_field);
        mBirthdayField = view.findViewById(R.id.profile_infos_birthday_field);
        mPhoneNumberField = view.findViewById(R.id.profile_infos_phone_field);
        // Init Observable view for  the  navbar
        mScrollView = (ObservableScrollView) view.findViewById(R.id.profile_infos_scrollview);

        // Init field UI params
        GBSettingsFont fieldsTextSettingsFont = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // The infos font colors the field borders and labels, while the text font becomes the
        // field text font and also styles the password label below.
        GBSettingsFont labelSettingsFont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBAbsField.UIParams fieldParams = new GBAbsField.UIParams();
        fieldParams.mFieldBackgroundColor = Color.TRANSPARENT;
        fieldParams.mFieldBorderColor = fieldsTextSettingsFont.getColor();
        fieldParams.mFieldTextFont = labelSettingsFont;
        fieldParams.mLabelColor = fieldsTextSettingsFont.getColor();

        // Add a calendar icon to the end of date field
        addBirthdayIcon();

        // Intialize all fields
        mFirstnameField.initField(fieldParams, true);
        mFirstnameField.setLabel(Languages.getShopFirstName());
        mFirstnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        mLastnameField.initField(fieldParams, true);
        mLastnameField.setLabel(Languages.getShopLastName());
        mLastnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        mEmailField.initField(fieldParams, true);
        mEmailField.setLabel(Languages.getEmail());
        mEmailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // No input type is set for the birthday; its value comes from the date picker opened by
        // the click listener below.
        mBirthdayField.initField(fieldParams, false);
        mBirthdayField.setLabel(Languages.getShopBirthday());

        mPhoneNumberField.initField(fieldParams, GBCommerceBaseInfos.FieldVisibility.OPTIONAL);
        mPhoneNumberField.setLabel(Languages.getShopPhoneNumber());
        mPhoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);

        // Add click listener to launch calendar dialog
        mBirthdayField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthdayFieldClicked();
            }
        });


        GBTextView loginPasswordTextView = view.findViewById(R.id.profile_infos_password_textview);
        loginPasswordTextView.setGBSettingsFont(labelSettingsFont);
        loginPasswordTextView.setText(Languages.getShopLoginPassword());

        GBButtonIcon changePasswordButton = view.findViewById(R.id.profile_infos_password_button);
        changePasswordButton.setText(Languages.getShopChangePassword());

        changePasswordButton.styleButtonWithLevel(3, DesignSettings.getGbsettingsSectionsDesignInfosPasswordbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the change-password screen with the same section id as this screen.
                ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.CHANGE_PASSWORD, mSectionId);
            }
        });

        GBButtonIcon doSaveButton = view.findViewById(R.id.profile_infos_save_button);
        doSaveButton.setText(Languages.getShopProfileInfoSave());
        doSaveButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        doSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkIncorrectField has already animated the error on the field it returns; the
                // request is sent only when no field fails.
                View incorrectField = checkIncorrectField();
                if (incorrectField != null) {
                    incorrectField.requestFocus();
                    showIncorrectField(incorrectField);
                } else {
                    doSaveRequest();
                }
            }
        });


        // Add padding to the scroll view for navbar to be displayed correctly
        mScrollView.setClipToPadding(false);
        // With clipping off, the added top padding of one collapsed navbar height only offsets the
        // first row, and scrolled content still draws under the navbar.
        mScrollView.setPadding(mScrollView.getPaddingLeft(),
                mScrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                mScrollView.getPaddingRight(), mScrollView.getPaddingBottom());

        // Adapt navbar behavior
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            // Create the NavbarScrollHelper to handle scroll
            NavbarScrollHelper.Builder helperBuilder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            helperBuilder.setAnimThreshold(0);
            helperBuilder.setScrollView(mScrollView);
            helperBuilder.build();
        }

        // The fetch is asynchronous, so the next call fills the fields from the stored customer
        // right away; the fetch callback refills them later only if the customer changed.
        getUserInformation();
        refreshUI();

        return view;
    }

    /**
     * Reloads the user through the user manager; on success refreshUI reads the customer from
     * GBAppUser again. A failed reload does nothing, so the fields keep the stored values.
     */
    private void getUserInformation() {
        GBApiUserManager.instance().doGetuserAsync(new GBApiUserManager.GBApiUserResponseListener() {
            @Override
            public void onRequestSuccess(GBApiUserManager.GBUserAPIResponse response) {
                refreshUI();
            }

            @Override
            public void onRequestFailed(GBApiUserManager.GBUserAPIResponse response) {

            }
        });
    }


    /**
     * The picker opens on the date currently shown, or on today when the field is empty or
     * unparseable, and is capped at the current moment; the chosen date is written back as text.
     */
    private void onBirthdayFieldClicked() {
        GBDatePickerFragment dialog = new GBDatePickerFragment(new GBDatePickerFragment.OnDateListener() {
            @Override
            public void onDateSet(Calendar calendar) {
                setSelectedDate(calendar);
            }
        }, getDisplayedDate());
        dialog.setMaxCalendar(Calendar.getInstance());
        dialog.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Tints the date icon with the text font color and sizes it to the small button icon
     * dimensions; setBounds is required because a drawable with empty bounds draws nothing.
     */
    private void addBirthdayIcon() {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_small_icon_w);
        int height = res.getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_small_icon_h);

        Drawable rightDrawable = UiUtils.createColoredDrawable(DataManager.getVectorDrawableFromResource(bpm.sushibox.R.drawable.ic_profile_infos_date_icon),
                DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE).getColor());

        rightDrawable.setBounds(0, 0, width, height);
        mBirthdayField.getEditTextContainer().getRightIndicator().setVisibility(View.VISIBLE);
        mBirthdayField.getEditTextContainer().getRightIndicator().setIcon(rightDrawable);
    }

    /**
     * Refills all five fields on the first call, or later when shouldUpdateUI reports a change;
     * otherwise it leaves the fields, and anything the user has typed, untouched. Values that fail
     * Utils.isStringNonNull are written as null, and the birthday uses the display format so
     * getDisplayedDate can parse it back.
     */
    private void refreshUI() {
        if (currentUser == null || shouldUpdateUI()) {
            currentUser = GBAppUser.instance().getCustomer();
            mBirthdayField.setText(currentUser.getFormattedBday(getDisplayDateFormat()));
            mFirstnameField.setText(Utils.isStringNonNull(currentUser.getFirstName()) ? currentUser.getFirstName() : null);
            mLastnameField.setText(Utils.isStringNonNull(currentUser.getLastName()) ? currentUser.getLastName() : null);
            mEmailField.setText(Utils.isStringNonNull(currentUser.getEmail()) ? currentUser.getEmail() : null);
            mPhoneNumberField.setText(Utils.isStringNonNull(currentUser.getPhone()) ? currentUser.getPhone() : null);
        }
    }

    /**
     * Returns false only when first name, email, phone and the birthday in display format all
     * equal those of the customer now stored in GBAppUser; any difference triggers a refill.
     */
    private Boolean shouldUpdateUI() {
        GBCustomer newUser = GBAppUser.instance().getCustomer();
        if (currentUser.getFirstName().equals(newUser.getFirstName()) && currentUser.getEmail().equals(newUser.getEmail()) && currentUser.getPhone().equals(newUser.getPhone())
                && currentUser.getFormattedBday(getDisplayDateFormat()).equals(newUser.getFormattedBday(getDisplayDateFormat()))) {
            return false;
        }
        return true;
    }

    /**
     * Names are sent as typed, while email and phone are trimmed. The birthday is sent as the
     * Calendar parsed back from the field, or null when the field holds no valid string; text that
     * does not parse makes getDisplayedDate return the current date.
     */
    private void doSaveRequest() {
        if (getActivity() != null) {
            GBApiCommerceUserManager.instance().doUpdateUserInfos(getActivity(), apiUserListener,
                    mFirstnameField.getFieldData(),
                    mLastnameField.getFieldData(),
                    mEmailField.getFieldData().trim(),
                    mPhoneNumberField.getFieldData().trim(),
                    Utils.isStringValid(mBirthdayField.getFieldData()) ? getDisplayedDate() : null);
        }
    }

    /**
     * Checks, in order, first name, last name, email presence and email format, and stops at the
     * first failure by showing its error and returning that field. Returns null when all pass;
     * phone and birthday are never checked.
     */
    private View checkIncorrectField() {
        if (!Utils.isStringValid(mFirstnameField.getFieldData())) {
            mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
            return mFirstnameField;
        }
        if (!Utils.isStringValid(mLastnameField.getFieldData())) {
            mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
            return mLastnameField;
        }
        if (!Utils.isStringValid(mEmailField.getFieldData())) {
            mEmailField.animateFieldError(Languages.getShopErrorEmailRequired());
            return mEmailField;
        }
        if (!Utils.isRegexValid(mEmailField.getFieldData().trim(), "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$")) {
            mEmailField.animateFieldError(Languages.getShopInvalidEmailError());
            return mEmailField;
        }
        return null;
    }

    // UTILS
    private void setSelectedDate(Calendar c) {
        // Uses the same pattern and default locale as getDisplayedDate, so the text written here
        // parses back to the same day.
        mBirthdayField.setText(new SimpleDateFormat(getDisplayDateFormat(), Locale.getDefault()).format(c.getTime()));
    }

    /**
     * Starts from the current moment and replaces it with the parsed birthday when the field text
     * is valid; an empty field or a parse failure leaves the current moment, and a failure is
     * logged.
     */
    private Calendar getDisplayedDate() {
        String dateStr =  mBirthdayField.getFieldData();
        Calendar c = Calendar.getInstance();

        if (Utils.isStringValid(dateStr)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(getDisplayDateFormat(), Locale.getDefault());
                Date date = dateFormat.parse(dateStr);
                c.setTime(date);
            } catch (Exception ex) {
                GBLog.e(TAG, "Impossible to parse displayed birthday", ex);
            }
        }
        return c;
    }

    /**
     * Single source of the birthday pattern used for display, for the picker result and for
     * parsing before the save.
     */
    private String getDisplayDateFormat() {
        return Settings.getGbsettingsDatelocalisationFormattxt2();
    }

    private void showIncorrectField(View view) {
        // getTop is measured from the view's parent, and this scrolls so that offset becomes the
        // top of the visible area.
        mScrollView.smoothScrollTo(0, view.getTop());
    }
}

/*
 * Opens a full-screen checkout page where the customer manages saved cards or addresses, picked by
 * a serializable screen type that the two static launchers put in the intent. A fragment calls a
 * launcher, which starts this activity for a result and plays a vertical transition. On creation,
 * a close button is added to the navbar, and then the fragment matching the requested screen is
 * built and added to the content container. The start and stop callbacks share an application-wide
 * counter with the stats tracking, so tracking stops only when that counter drops to zero.
 */
package com.obvizo.v2.commerce.core.checkout.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutAddressesFragment;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;

/**
 * Une activity permettant à le gestion d'ajout/supprésion de cartes/adresses
 */
public class CommerceCheckoutCustomerActivity extends GBNavbarActivity {

    /**
     * Tag used when logging a failure to read the screen type in initFragment.
     */
    private static final String TAG = CommerceCheckoutCustomerActivity.class.getSimpleName();

    /**
     * Afin de gérer automatiquement les différents écrans (cartes, adresses, etc...). On a un enum afin de pouvoir les distinguer
     */
    public static enum CustomerScreenType {
        ADDRESSES,
        MYCARDS,

        /**
         * Has no case of its own in initFragment, so it yields no fragment and the activity
         * finishes at once.
         */
        UNKNOWN

    }

    /**
     * Démarre l'activity afin d'afficher les adresses enregistrées du client.
     */
    public static void startActivityForAddress(Fragment fragment, String sectionID, String resourceID, boolean isShipping) {
        // A fragment that is not attached returns null here, so nothing is started and no
        // animation is played.
        if (fragment.getActivity() != null) {
            FragmentActivity activity = fragment.getActivity();

            Intent intent = new Intent(fragment.getActivity(), CommerceCheckoutCustomerActivity.class);
            // The enum goes in as a Serializable and is read back with getSerializableExtra and a
            // cast in initFragment.
            intent.putExtra("screen_extra", CustomerScreenType.ADDRESSES);
            intent.putExtra("sectionId", sectionID);
            intent.putExtra("resource_id", resourceID);
            intent.putExtra("is_shipping", isShipping);

            // The request is sent through the fragment, so its own onActivityResult gets the
            // result under code 4001, which sets address results apart from card results.
            fragment.startActivityForResult(intent, 4001);
            NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }

    /**
     * Démarre l'activity afin d'afficher les cartes enregistrées du client.
     */
    public static void startActivityForCard(Fragment fragment, String sectionID, String resourceID) {
        if (fragment.getActivity() != null) {
            FragmentActivity activity = fragment.getActivity();

            Intent intent = new Intent(fragment.getActivity(), CommerceCheckoutCustomerActivity.class);
            intent.putExtra("screen_extra", CustomerScreenType.MYCARDS);
            intent.putExtra("sectionId", sectionID);
            intent.putExtra("resource_id", resourceID);

            // Same launch path as the address screen, but with code 4002 and no shipping flag.
            fragment.startActivityForResult(intent, 4002);
            NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }

    /************* Gestion du cycle de vie de l'activity *************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navbar must be set up first, because initFragment writes the page title into
        // mNavBar.
        initNavbar();
        initFragment();
    }

    /** Instancie la navbar. */
    private void initNavbar() {

        CommonNavbarButton btnClose = CommonNavbarButton.createCloseButton(this, mSectionId);
        mNavBar.addLeftButton(btnClose, new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // The close button is the only way out from the navbar here, since the logo is made not
        // clickable.
        mNavBar.removeClickOnNavbarLogo();
    }

    /**
     * Instancie le fragment correspondant à l'écran demandé et l'ajoute à l'activity.
     */
    private void initFragment() {
        Fragment fragment = null;
        Bundle extras = getIntent().getExtras();
        String titleNavbar = null;

        String resourceId = null;
        // Defaults to shipping when there are no extras or the flag is absent, for example in card
        // launches.
        boolean isShipping = true;

        if (extras != null) {
            resourceId = extras.getString("resource_id");
            isShipping = extras.getBoolean("is_shipping", true);
        }

        try {
            // If the extra is missing, the cast gives null and the switch below throws a
            // NullPointerException, which the catch turns into a log line and a toast.
            CustomerScreenType type = (CustomerScreenType) getIntent().getSerializableExtra("screen_extra");

            switch (type) {
                case MYCARDS:
                    fragment = CommerceCheckoutCardsFragment.newInstance(mSectionId, resourceId);
                    titleNavbar = Languages.getProfileMyCards();
                    break;
                case ADDRESSES:

                    // A customer with no saved address is sent straight to the add-address form
                    // instead of an empty list.
                    if (!GBAppUser.instance().getCustomer().hasAddress()) {
                        fragment = ProfileCustomerAddAddressFragment.newInstance(mSectionId, getAddAddressUIParams());
                        titleNavbar = Languages.getProfileNewAddress();
                    } else {
                        // Preselects the address passed in the intent when it is a valid string,
                        // and otherwise the customer's default address.
                        fragment = new CommerceCheckoutAddressesFragment(mSectionId, Utils.isStringValid(resourceId) ? resourceId : GBAppUser.instance().getCustomer().getDefaultAddress(), isShipping);
                        titleNavbar = Languages.getProfileMyAddresses();
                    }

                    break;
                case UNKNOWN:
                default:
                    break;
            }
        } catch (Exception ex) {
            GBLog.e(TAG, "impossible to get ProfileScreenType", ex);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }

        // Covers UNKNOWN, a missing or invalid extra, and any exception above, so the activity
        // never stays open with an empty screen.
        if (fragment == null) {
            finish();
            return;
        }

        // The title is set before the duplicate check, so it is also set again when the activity
        // is recreated.
        mNavBar.setTitle(titleNavbar, false);

        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the earlier
        // fragment into the container, so adding the new one would stack a second copy.
        if (fm.findFragmentById(mContent.getId()) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(mContent.getId(), fragment);
        ft.commit();
    }

    private ProfileCustomerAddAddressFragment.UIParams getAddAddressUIParams() {

        ProfileCustomerAddAddressFragment.UIParams uiParams = new ProfileCustomerAddAddressFragment.UIParams();

        // Background colour for the add-address form: the list background colour of the commerce
        // bag checkout, combined with its configured opacity.
        uiParams.backgroundColor = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignType.COMMERCE_BAG)
        );

        uiParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignType.COMMERCE_BAG);
        // The cross button uses the colour of the checkout title font.
        uiParams.crossButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignType.COMMERCE_BAG).getColor();

        uiParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignType.COMMERCE_BAG);
        // Keeps the checkout title font's face and colour but takes the size of the navbar title
        // font, so the form title matches the navbar.
        uiParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());

        GBSettingsFont subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignType.COMMERCE_BAG);
        GBSettingsFont labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignType.COMMERCE_BAG);

        // Fields have no fill of their own, so the form background shows through. Their label and
        // border both use the checkout text font's colour.
        uiParams.fieldBackgroundColor = Color.TRANSPARENT;
        uiParams.fieldTextFont = subtitleFont;
        uiParams.fieldLabelColor = labelFont.getColor();
        uiParams.fieldBoderColor = labelFont.getColor();

        return uiParams;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // Each started activity raises the shared counter, and onStop lowers it. Stats tracking is
        // started only if it is not already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // Every resume logs a page view under this fixed name, whichever screen type is shown.
        StatsManager.getInstance().trackPageView("CheckoutUserProfileEdition");
        FacebookManager.getInstance().activateInstallTracker(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // A counter of zero after the decrement means no started activity is left, so global
        // tracking stops. Tracking of external stats is stopped for this activity in every case.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        // The keyboard is hidden and the vertical back animation is played right after
        // super.finish, which mirrors the forward animation used by the launchers.
        super.finish();
        UiUtils.hideSoftKeyboard(this);
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNavbarCollapsed() {
        // This screen always asks for the collapsed navbar layout.
        return true;
    }

}

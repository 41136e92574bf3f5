/*
 * Shows one account detail list (orders, saved cards, addresses or account info) for a logged-in
 * user. The enum converts link type strings and short URL parts into screen types. startActivity
 * checks the login state and either launches this activity with the type and section id as extras
 * or opens the login screen. onCreate builds the back button, then picks the fragment and title
 * from the type extra and adds the fragment straight into mContent. onStart and onStop handle
 * statistics and the shared application counter.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddressesFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerInfosFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrdersFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * 
 * ProfileCustomerActivity
 * Activity for each "detail" screen of My Account
 */
public class ProfileCustomerActivity extends GBNavbarActivity {

    private static final String TAG = ProfileCustomerActivity.class.getSimpleName();

    /**
     * ProfileScreenType : enum for all Types of detail screens.
     */
    public enum ProfileScreenType{
        /**
         * Each constant carries the link type string that getTypeLink compares against, ignoring
         * case.
         */
        ORDERS( "GBLinkTypeScreenMyOrders" ),
        INFOS( "GBLinkTypeScreenMyInfos" ),
        ADDRESSES( "GBLinkTypeScreenMyAddresses" ),
        MYCARDS("GBLinkTypeScreenMyCards"),
        MYPUSHS("GBLinkTypeScreenMyPush"),
        /**
         * UNKNOWN is the fallback that both converters return; initFragment has no case for it or
         * for MYPUSHS, so either type closes the activity at once.
         */
        UNKNOWN("UNKNOWN");

        private String value;

        ProfileScreenType(String value){
            this.value=value;
        }

        /**
         * Convert a string to Screen Type
         * @param type
         * @return
         */
        public static ProfileScreenType getTypeLink(String type){

            // The stored values are tried in order, ignoring case, so "gblinktypescreenmyorders"
            // gives ORDERS; a string that fails Utils.isStringValid or matches none gives UNKNOWN.
            if(Utils.isStringValid(type)){
                if( ORDERS.value.equalsIgnoreCase(type))
                    return ORDERS;
                if( INFOS.value.equalsIgnoreCase(type))
                    return INFOS;
                if( ADDRESSES.value.equalsIgnoreCase(type))
                    return ADDRESSES;
                if( MYCARDS.value.equalsIgnoreCase(type))
                    return MYCARDS;
                if( MYPUSHS.value.equalsIgnoreCase(type))
                    return MYPUSHS;
            }
            return UNKNOWN;
        }

        /**
         * Convert an URLpart to Screen type
         */
        public static ProfileScreenType getTypeLinkFromUrl(String url){

            if(Utils.isStringValid(url)){
                // Unlike getTypeLink, a String switch matches exactly and is case-sensitive:
                // "cards" gives MYCARDS but "Cards" gives UNKNOWN.
                switch (url){
                    case "orders":
                        return ORDERS;
                    case "infos":
                        return INFOS;
                    case "addresses":
                        return ADDRESSES;
                    case "cards":
                        return MYCARDS;
                    case "push":
                        return MYPUSHS;
                }
            }
            return UNKNOWN;
        }

        public String getValue() {
            return value;
        }
    }

    public static void startActivity(Context context, ProfileScreenType type, String sectionId){
        // In-app callers use this overload, which sets isExternalDeepLink to false.
        startActivity(context, type, sectionId, false);
    }

    /**
     * Start the activity given a Type of screen
     * @param context
     * @param type
     */
    public static void startActivity(Context context, ProfileScreenType type, String sectionId, boolean isExternalDeepLink){

        // A signed-out user is sent to the login screen instead, and this activity is not started.
        if (GBApiUserManager.instance().isLoggedIn()) {
            Intent intent = new Intent(context,ProfileCustomerActivity.class);
            intent.putExtra("screen_extra", type);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("isExternalDeepLink", isExternalDeepLink);
            context.startActivity(intent);
            // The lateral animation is applied only when the caller is an Activity, since the
            // helper takes one; a plain Context gets the default transition.
            if (context instanceof Activity) {
                NavigationAnimationUtils.overrideForwardAnimation((Activity) context, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
            }
        }
        else{
            GBLoginActivity.startActivity(context, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        initNavbar();

        initFragment();

    }

    private void initNavbar() {
        CommonNavbarButton btn = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(btn, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Routes the tap through the same back handling as the system back key.
                onBackPressed();
            }
        });
        mNavBar.removeClickOnNavbarLogo();
    }

    /**
     * Init the fragment
     */
    private void initFragment(){
        ProfileCustomerDetailBaseFragment f=null;
        String title = null;

        try {

            // A missing extra makes the cast return null and the switch throw; the catch logs it
            // and shows a toast, then the null fragment closes the activity.
            ProfileScreenType type = (ProfileScreenType)getIntent().getSerializableExtra("screen_extra");
            switch (type) {
                case ORDERS:
                    f = ProfileCustomerOrdersFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyOrders();
                    break;

                case MYCARDS:
                    f = ProfileCustomerCardsFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyCards();
                    break;

                case ADDRESSES:
                    f = ProfileCustomerAddressesFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyAddresses();
                    break;

                case INFOS:
                    f = ProfileCustomerInfosFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyInfo();
                    break;

                // MYPUSHS and UNKNOWN land here, leaving f null with no toast, so the activity
                // finishes silently.
                default:
                    break;
            }

        } catch (Exception e) {
            GBLog.e(TAG, "impossible to get ProfileScreenType", e);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }

        if( f == null ) {
            finish();
            return;
        }

        // Each case that sets f also sets title, so title is not null here.
        mNavBar.setTitle(title, false);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the restored fragment is kept and the newly built one is dropped; the
        // title above is still applied.
        if (fm.findFragmentById(mContent.getId()) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        // Added directly to mContent, because this activity inflates no layout of its own.
        ft.add(mContent.getId(), f);

        ft.commit();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the decrement in onStop; tracking starts only if it is not already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including when the user returns from a screen opened from this
        // list.
        StatsManager.getInstance().trackPageView("UserProfileEdition");

        FacebookManager.getInstance().activateInstallTracker(this);
    }

    @Override
    public void onStop() {
        // The decrement comes before the check so this activity's own count is already removed
        // when the counter is compared with 0.
        GBApplication.decrementCounter();
        if ( GBApplication.getCounterStateForBackground()==0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}

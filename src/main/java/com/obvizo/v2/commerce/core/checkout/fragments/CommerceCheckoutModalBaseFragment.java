/*
 * Keeps a section id for checkout modal fragments in the arguments under "sectionId" and restores
 * it into mSectionId from saved state or from the arguments.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CommerceCheckoutModalBaseFragment extends Fragment {


    protected String mSectionId;

    protected void recoverBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mSectionId = savedInstanceState.getString("sectionId");

        }

    }

    /**
     * Returns the existing arguments when present, so new entries are added to them rather than
     * replacing them.
     */
    public Bundle createOrGetBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public CommerceCheckoutModalBaseFragment() {
        recoverBundle(getArguments());
    }

    public CommerceCheckoutModalBaseFragment(String sectionId) {
        Bundle args = createOrGetBundle();
        args.putString("sectionId", sectionId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is used only when it holds the key; otherwise the section id comes from the
        // arguments.
        recoverBundle(savedInstanceState != null && savedInstanceState.containsKey("sectionId") ? savedInstanceState : getArguments());
        super.onCreate(savedInstanceState);
    }
}

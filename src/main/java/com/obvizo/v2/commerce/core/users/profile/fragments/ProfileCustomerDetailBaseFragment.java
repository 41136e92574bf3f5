/*
 * Base fragment for the profile detail screens that keeps the section id read from the fragment
 * arguments, or from saved state when that state holds one. Subclasses fill arguments through
 * createOrGetBundle before setArguments, and override recoverBundle to read more keys.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ProfileCustomerDetailBaseFragment extends Fragment {


    protected String mSectionId;

    public  ProfileCustomerDetailBaseFragment(){
        // A fragment's arguments are not yet set while its constructor runs, so this call leaves
        // mSectionId null; onCreate reads the arguments again.
        recoverBundle(getArguments());
    }

    protected void recoverBundle(Bundle savedInstance){
        if (savedInstance != null) {
            mSectionId = savedInstance.getString("sectionId");
        }
    }

    public Bundle createOrGetBundle() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments given by newInstance act as the source; saved state overrides them only
        // when it holds the section id.
        recoverBundle(getArguments());
        if (savedInstanceState != null && savedInstanceState.containsKey("sectionId")) {
            recoverBundle(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }
}

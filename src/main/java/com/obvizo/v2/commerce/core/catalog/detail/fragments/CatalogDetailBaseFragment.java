/*
 * Holds a selected flag, set by the detail activity's pager, that tells a detail page whether it
 * is the one currently shown.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import androidx.fragment.app.Fragment;

public class CatalogDetailBaseFragment extends Fragment {
    private boolean isSelectedFragment = false;

    public boolean isSelectedFragment() {
        return isSelectedFragment;
    }

    public void setSelectedFragment(boolean isSelectedFragment) {
        this.isSelectedFragment = isSelectedFragment;
    }
}

/*
 * Shows one form section. onCreate takes the form factory from the commerce module. onCreateView
 * builds a scrolling vertical list with one field per field id of the section, in settings order,
 * and keeps the fields in mFields. onResume asks the factory to fill in default values and refresh
 * every kept field. A file field asks the system picker for a file; the result comes back in
 * onActivityResult and goes to the field that asked.
 */
package com.obvizo.v2.core.forms.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.forms.fields.GBFieldCommon;
import com.obvizo.v2.core.forms.fields.GBFieldFile;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Form section: the fields of the section's settings, top to bottom, each built by the commerce
 * module's form factory (a form section is shown only when the module is activated). A file field asks the system for a file to attach.
 */
public class FormSectionFragment extends SimpleNavbarFragment implements GBFieldFile.FormFileFieldListener {

    /**
     * Request code that marks the picker result in onActivityResult.
     */
    private static final int REQUEST_FILE = 1;

    private ICommerceFormFactory mFormFactory;
    private final List<GBFieldCommon> mFields = new ArrayList<>();
    /**
     * The file field that opened the picker; the result arrives later and goes only to the last
     * field clicked.
     */
    private GBFieldFile mFileField;

    public static FormSectionFragment newInstance(String sectionId) {
        FormSectionFragment fragment = new FormSectionFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory is taken once here, before onCreateView and onResume use it.
        mFormFactory = GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceFormFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ScrollView scrollView = new ScrollView(inflater.getContext());
        // Top padding of the nav bar height, together with clipToPadding off, starts the first
        // field below the nav bar while letting the content scroll under it.
        scrollView.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
        scrollView.setClipToPadding(false);
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(form);
        getContentView().addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // onCreateView can run again when the view is rebuilt, so the list drops the old field
        // views before the new ones are added.
        mFields.clear();
        List<String> fieldIds = Settings.getGbsettingsSectionsFieldIds(mSectionId);
        for (int i = 0; i < fieldIds.size(); i++) {
            // The factory also gets this fragment as the file listener, whether the field is the
            // first one, and its position.
            GBFieldCommon field = mFormFactory.createCommerceFormField(inflater.getContext(), mSectionId, fieldIds.get(i), this, i == 0, i);
            form.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mFields.add(field);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have logged in meanwhile: empty name and mail fields take their values.
        for (GBFieldCommon field : mFields) {
            mFormFactory.setDefaultFieldValue(field);
            mFormFactory.refreshDisplayedContent(field);
        }
    }

    @Override
    public void onFileFieldClicked(GBFieldFile field) {
        mFileField = field;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing result or no asking field leaves the field unchanged.
        if (requestCode == REQUEST_FILE && resultCode == android.app.Activity.RESULT_OK && data != null && mFileField != null) {
            mFileField.setSelectedFile(data.getData());
        }
    }
}

package com.obvizo.v2.core.common.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities: knows the section it was opened for ("sectionId" extra).
 */
public class GBBaseActivity extends AppCompatActivity {

    /**
     * The key under which every starter of an activity puts the section id.
     */
    public static final String EXTRA_SECTION_ID = "sectionId";

    protected String mSectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no such extra. It is read on each create, including after
        // recreation, because the intent is kept.
        mSectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
    }
}

/*
 * Inflates a horizontal row made of a search icon, a keyword field and a clear button, and initUI
 * must be called to style the row and attach its listeners. Focus changes of the field go straight
 * to the OnSearchListener. The keyboard's search key calls executeSearch, which trims the keyword,
 * stores it under the section id in RecentSearchManager, hides the keyboard, drops the focus and
 * then hands the keyword to the listener. The clear button is visible only while the field holds
 * text.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.data.Settings;

/**
 * Search field put in the navbar of the searchable sections: a search icon, the keyword field and
 * a button that clears it. The keyboard's search action runs the search: the keyword is saved as a
 * recent search of the section and handed to the listener.
 */
public class CommerceNavbarSearchView extends LinearLayout {

    public interface OnSearchListener {
        /**
         * Called when the keyword field gains or loses the focus.
         */
        void onSearchFocusChanged(boolean focused);

        /**
         * Called with the keyword when a search is asked for.
         */
        void onSearchPressed(String query);
    }

    private GBEditText mEditText;
    private ImageView mSearchIcon;
    private ImageView mClearButton;
    private OnSearchListener mOnSearchListener;
    /**
     * Set by initUI and used as the key of the recent searches, so it stays null until initUI
     * runs.
     */
    private String mSectionId;

    public CommerceNavbarSearchView(Context context) {
        super(context);
        initLayout(context);
    }

    public CommerceNavbarSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CommerceNavbarSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        // Attaching to this view makes the inflated children direct children of the LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.commerce_navbar_search_view, this, true);
        mSearchIcon = findViewById(R.id.iv_icon);
        mEditText = findViewById(R.id.search_edittext);
        mClearButton = findViewById(R.id.iv_cross);
    }

    public void initUI(String sectionId, OnSearchListener onSearchListener) {
        mSectionId = sectionId;
        mOnSearchListener = onSearchListener;

        // The font must be non-null, because its colour is read below to build the hint colour.
        GBSettingsFont font = Settings.getGbsettingsNavbarTitlefont();
        mEditText.setGBSettingsFont(font);
        mEditText.setHint(Languages.getSearchPlaceholder());
        // The hint is the text colour made lighter.
        mEditText.setHintTextColor(UiUtils.addOpacity(font.getColor(), 0.6f));
        mEditText.setSingleLine(true);
        // Together with the single line setting, this makes the keyboard show a search key whose
        // action id the editor listener below checks for.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        int iconColor = NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId);
        mSearchIcon.setImageResource(android.R.drawable.ic_menu_search);
        mSearchIcon.setColorFilter(iconColor);
        mClearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mClearButton.setColorFilter(iconColor);
        // Starts hidden; the text watcher shows it once the field has text.
        mClearButton.setVisibility(GONE);

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The listener given to initUI may be null, so every callback checks it.
                if (mOnSearchListener != null) {
                    mOnSearchListener.onSearchFocusChanged(hasFocus);
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    executeSearch();
                    return true;
                }
                // Other actions return false and keep their default handling.
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the clear button's setText and
                // setSearchKeyword, so setSearchKeyword("shoes") also shows the cross.
                mClearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });

        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
                // Keeps the field focused after clearing, so the user can type at once; this can
                // also report a focus change to the listener.
                mEditText.requestFocus();
            }
        });
    }

    /**
     * Searches the keyword of the field; an empty keyword does nothing.
     */
    public void executeSearch() {
        // Trimming means " shoes " is stored and searched as "shoes", and a keyword of blanks is
        // treated as empty.
        String keyword = mEditText.getText() != null ? mEditText.getText().toString().trim() : "";
        if (!Utils.isStringValid(keyword)) {
            return;
        }
        // The term is stored before the listener runs.
        RecentSearchManager.getInstance().putSearch(mSectionId, keyword);
        if (getContext() instanceof Activity) {
            UiUtils.hideSoftKeyboard((Activity) getContext());
        }
        // If the field had focus, clearing it reports false through the focus listener before
        // onSearchPressed is called.
        mEditText.clearFocus();
        if (mOnSearchListener != null) {
            mOnSearchListener.onSearchPressed(keyword);
        }
    }

    /**
     * Puts the keyword in the field, without searching it.
     */
    public void setSearchKeyword(String keyword) {
        mEditText.setText(keyword);
        if (keyword != null) {
            // Puts the cursor after the keyword; a null keyword skips this and leaves the field
            // empty.
            mEditText.setSelection(keyword.length());
        }
    }

    public GBEditText getEditText() {
        return mEditText;
    }
}

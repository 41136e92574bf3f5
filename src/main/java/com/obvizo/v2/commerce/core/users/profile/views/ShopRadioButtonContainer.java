/*
 * Shows one selectable shop row: a ShopRadioView inside a SwipeRevealLayout, with a left delete
 * button and a right delete container revealed by swiping. Delete mode lives in a
 * MutableLiveData<Boolean>. A pre-draw listener marks the UI initialized once the view has a
 * height, and from then on updateDeleteState matches the left button's visibility and the swipe
 * lock to that flag and to mIsDeleteAllowed. Clicks go to a ShopRadioButtonCallback: both delete
 * areas call onDeleteClick, and the cell calls onSelectedClick only while delete mode is off. Call
 * initUI before any clicks can reach the callback.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class ShopRadioButtonContainer extends RelativeLayout {

    private ShopRadioView mShopRadioView;
    private ViewGroup mContainerRightDelete;
    private ViewGroup mContainerLeftDelete;
    private GBTextView mTVDeleteLabel;
    private SwipeRevealLayout mSwipeRevealLayout;
    private ShopRadioButtonCallback mActionCallback;
    /**
     * Begins as a local LiveData seeded with false and is replaced by setDeleteModeOn; the click
     * handler and updateDeleteState both read it.
     */
    private MutableLiveData<Boolean> mIsDeleteModeOnLiveData;
    /**
     * Stays false until the first pre-draw with a positive measured height, so observer updates
     * that arrive earlier are ignored.
     */
    private boolean isUiInitialized;
    private boolean mIsDeleteAllowed = true;

    public interface ShopRadioButtonCallback {
        void onSelectedClick(View view);

        void onDeleteClick(View view);
    }

    public ShopRadioButtonContainer(Context context) {
        super(context);
        initLayout();
    }

    public ShopRadioButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShopRadioButtonContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Shared by every constructor: it inflates the layout into this view, caches the child views
     * and sets up delete state before any caller can reach them.
     */
    private void initLayout() {
        isUiInitialized = false;
        LayoutInflater.from(getContext()).inflate(R.layout.profile_commerce_radiobutton_container, this, true);
        mSwipeRevealLayout = findViewById(R.id.swipe_reveal_layout);
        mContainerLeftDelete = findViewById(R.id.btn_left_delete_container);
        mContainerRightDelete = findViewById(R.id.container_delete);
        mShopRadioView = findViewById(R.id.view_rbtn_cell);
        mTVDeleteLabel = findViewById(R.id.tv_delete_label);
        mIsDeleteModeOnLiveData = new MutableLiveData<>();
        // Seeding false lets the click handler unbox getValue() safely before any shared LiveData
        // is supplied.
        mIsDeleteModeOnLiveData.setValue(false);
        // Wait until the view has been measured before applying the delete state
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // A pre-draw can happen before layout has given the view a height; the listener
                // then stays registered and tries again on the next frame.
                if (getMeasuredHeight() > 0) {
                    isUiInitialized = true;
                    // The delete state is applied once here; later changes arrive through the
                    // observer added in setDeleteModeOn.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    updateDeleteState();
                }
                // Returning true lets the current frame draw whether or not the state has been
                // applied yet.
                return true;
            }
        });

    }

    /**
     * Styles the inner cell, sets the localized delete label and wires every click listener;
     * without this call no click reaches the callback.
     */
    public void initUI(ShopRadioView.UIParams params) {
        mShopRadioView.initUI(params);

        mTVDeleteLabel.setText(Languages.getCommerceBagEmptyDeleteItem());

        View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, delete taps do nothing.
                if (mActionCallback != null)
                    mActionCallback.onDeleteClick(mShopRadioView);
            }
        };
        // Both delete areas share one listener, and the callback always gets the inner
        // ShopRadioView, not the container that was tapped.
        mContainerRightDelete.setOnClickListener(onDeleteClickListener);
        mContainerLeftDelete.setOnClickListener(onDeleteClickListener);

        mShopRadioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection taps are ignored while delete mode is on.
                if (mActionCallback != null && !mIsDeleteModeOnLiveData.getValue()) {
                    mActionCallback.onSelectedClick(mShopRadioView);
                }
            }
        });
    }

    /**
     * A null drawable hides the icon and leaves the old image in place; a non-null one replaces it
     * and shows the icon.
     */
    public void setContent(String content, Drawable iconDrawable) {
        mShopRadioView.setText(content);
        if (iconDrawable != null) {
            mShopRadioView.setIconDrawable(iconDrawable);
            mShopRadioView.getIconImageView().setVisibility(VISIBLE);
        } else {
            mShopRadioView.getIconImageView().setVisibility(GONE);
        }
    }

    /**
     * Casts the context to LifecycleOwner, so the host must be one. Changes that come before
     * initialization are skipped, because the pre-draw listener applies the current value when it
     * runs.
     */
    public void setDeleteModeOn(MutableLiveData<Boolean> editModeOnLiveData) {
        mIsDeleteModeOnLiveData = editModeOnLiveData;
        mIsDeleteModeOnLiveData.observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isEditModeOn) {
                if (isUiInitialized) {
                    updateDeleteState();
                }
            }
        });
    }

    public void displayLeftDeleteButton(boolean isRemoveButtonDisplayed) {
        mContainerLeftDelete.setVisibility(isRemoveButtonDisplayed ? VISIBLE : GONE);
    }

    public void setActionCallback(ShopRadioButtonCallback actionCallback) {
        mActionCallback = actionCallback;
    }

    public ShopRadioView getShopRadioView() {
        return mShopRadioView;
    }

    public void closeSwipeDeleteButton() {
        mSwipeRevealLayout.close(true);
    }

    public void setLockSwipeDrag(boolean isLocked) {
        if (mSwipeRevealLayout != null) {
            mSwipeRevealLayout.setLockDrag(isLocked);
        }
    }

    /**
     * Applies the new permission at once, even before the first layout.
     */
    public void setDeleteAllowed(boolean isDeleteAllowed) {
        mIsDeleteAllowed = isDeleteAllowed;
        updateDeleteState();
    }

    /**
     * Closes any open swipe first. When deletion is allowed, the left button visibility and the
     * drag lock both follow delete mode: true shows the left button and locks swiping, false hides
     * it and unlocks swiping. When deletion is not allowed, dragging is locked and the left
     * button's visibility is left as it was.
     */
    private void updateDeleteState() {
        closeSwipeDeleteButton();
        if (mIsDeleteAllowed) {
            displayLeftDeleteButton(mIsDeleteModeOnLiveData != null ? mIsDeleteModeOnLiveData.getValue() : false);
            setLockSwipeDrag(mIsDeleteModeOnLiveData != null ? mIsDeleteModeOnLiveData.getValue() : false);
        } else {
            closeSwipeDeleteButton();
            setLockSwipeDrag(true);
        }
    }

    /**
     * Passes the selected state down so the cell's state-list background and text colors switch
     * with it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mShopRadioView.setSelected(selected);
    }
}

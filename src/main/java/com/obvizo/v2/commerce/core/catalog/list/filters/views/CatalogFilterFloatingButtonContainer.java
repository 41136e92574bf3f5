/*
 * A container that holds the floating filter button and animates it between the maximized and
 * minimized states. The state lives in LiveData. Setters post new values, and a single observer,
 * tied to the hosting context's lifecycle, animates the change, passes the state on to the button
 * and moves the button to the center or the right. Taps on the button are forwarded to an optional
 * listener.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.transition.TransitionManager;

import bpm.sushibox.GBCommerceModule.R;

public class CatalogFilterFloatingButtonContainer extends RelativeLayout {

    public enum ButtonState {
        MAXIMIZED,
        MINIMIZED
    }

    public interface OnFilterClickedListener {
        void onClick();
    }


    /**
     * This has no value until the first posted value is delivered, so getCurrentState returns null
     * right after construction.
     */
    private MutableLiveData<ButtonState> mCurrentState;
    private LinearLayout mContainer;
    private CatalogFilterFloatingButton mFloatingButton;
    private OnFilterClickedListener mOnFilterClickedListener;

    public CatalogFilterFloatingButtonContainer(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_floating_button_container, this, true);
        mContainer = findViewById(R.id.button_container);
        mFloatingButton = findViewById(R.id.floating_button);
        mCurrentState = new MutableLiveData<>();
        // The context must be a LifecycleOwner or the cast throws. LiveData only delivers to this
        // observer while that owner is at least started.
        mCurrentState.observe((LifecycleOwner) getContext(), new Observer<ButtonState>() {
            @Override
            public void onChanged(ButtonState buttonState) {
                // Starting the delayed transition before the gravity and visibility changes lets
                // those changes animate.
                TransitionManager.beginDelayedTransition(mContainer);
                mFloatingButton.setCurrentState(buttonState);
                // When the button is maximized it sits centered, and when it is minimized it moves
                // to the right edge.
                mContainer.setGravity(buttonState == ButtonState.MAXIMIZED ? Gravity.CENTER : Gravity.RIGHT);
            }
        });
        // The value is posted, so the maximized state arrives in the observer later on the main
        // thread, not during construction.
        setCurrentState(ButtonState.MAXIMIZED);
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if(mOnFilterClickedListener!=null) {
                    mOnFilterClickedListener.onClick();
                }
            }
        });
    }

    public ButtonState getCurrentState() {
        return mCurrentState.getValue();
    }

    /**
     * The comparison reads the last delivered value, not one still waiting from postValue. If
     * several posts come before delivery, only the last one reaches the observer.
     */
    public void setCurrentState(ButtonState currentState) {
        if(getCurrentState()!=currentState) {
            mCurrentState.postValue(currentState);
        }
    }

    public void setFiltersCounter(int filtersCounter) {
        mFloatingButton.setFiltersCounter(filtersCounter);
    }

    public OnFilterClickedListener getOnFilterClickedListener() {
        return mOnFilterClickedListener;
    }

    public void setOnFilterClickedListener(OnFilterClickedListener onFilterClickedListener) {
        mOnFilterClickedListener = onFilterClickedListener;
    }
}

package com.obvizo.v2.core.common.banner_message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Top banner showing the message that BannerMessageManager holds for its banner id. It is gone
 * while there is no message. A tap hides the message, unless the screen replaced the click
 * listener. When a navbar is attached, the banner's top padding is the navbar height, so the text
 * shows just below the navbar.
 */
public class BannerMessageView extends LinearLayout {

    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int WARNING_COLOR = Color.parseColor("#FFA000");
    private static final int ORANGE_WARNING_COLOR = Color.parseColor("#F57C00");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    private TextView mTextView;
    private String mBannerId = BannerMessageManager.DEFAULT_BANNER_ID;
    private LiveData<BannerMessageManager.BannerMessageData> mBannerLiveData;
    private CommonNavbar mNavbar;
    private int mErrorBgColor = ERROR_COLOR;
    private BannerMessageManager.BannerMessageData mCurrentData;

    private final Observer<BannerMessageManager.BannerMessageData> mBannerObserver = new Observer<BannerMessageManager.BannerMessageData>() {
        @Override
        public void onChanged(BannerMessageManager.BannerMessageData bannerMessageData) {
            showMessage(bannerMessageData);
        }
    };

    public BannerMessageView(Context context) {
        super(context);
        initView();
    }

    public BannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        mTextView = new TextView(getContext());
        int padding = UiUtils.convertDpToPixel(12f, getContext());
        mTextView.setPadding(padding, padding, padding, padding);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
        mBannerLiveData = BannerMessageManager.getInstance().attachBannerView(mBannerId);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerMessageManager.getInstance().hideMessage(mBannerId);
            }
        });
    }

    /**
     * Binds the banner to an id; a message already held for that id is cleared first, so only
     * messages posted from now on show.
     */
    public void setBannerId(String bannerId) {
        setBannerId(bannerId, false);
    }

    /**
     * Binds the banner to an id. With showPendingMessage, a message already held for that id (for
     * example a persistent one posted before the screen was built) is shown at once; otherwise it
     * is cleared.
     */
    public void setBannerId(String bannerId, boolean showPendingMessage) {
        mBannerId = bannerId;
        if (!showPendingMessage) {
            BannerMessageManager.getInstance().hideMessage(bannerId);
        }
        setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(bannerId));
    }

    public String getBannerId() {
        return mBannerId;
    }

    public LiveData<BannerMessageManager.BannerMessageData> getBannerLiveData() {
        return mBannerLiveData;
    }

    /**
     * Makes the banner follow another message LiveData, usually one returned by
     * BannerMessageManager.attachBannerView.
     */
    public void setBannerLiveData(LiveData<BannerMessageManager.BannerMessageData> bannerLiveData) {
        if (mBannerLiveData != null && isAttachedToWindow()) {
            mBannerLiveData.removeObserver(mBannerObserver);
        }
        mBannerLiveData = bannerLiveData;
        if (mBannerLiveData != null && isAttachedToWindow()) {
            mBannerLiveData.observeForever(mBannerObserver);
        }
    }

    /**
     * The banner text starts below the navbar height from now on.
     */
    public void attachNavbar(CommonNavbar navbar) {
        mNavbar = navbar;
        updateTopPadding();
    }

    /**
     * Background colour of ERROR messages. Returns this view so calls can be chained.
     */
    public BannerMessageView setErrorBgColor(int color) {
        mErrorBgColor = color;
        refreshBackground();
        return this;
    }

    /**
     * Text colour of every message. Returns this view so calls can be chained.
     */
    public BannerMessageView setTextColor(int color) {
        mTextView.setTextColor(color);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBannerLiveData != null) {
            mBannerLiveData.observeForever(mBannerObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBannerLiveData != null) {
            mBannerLiveData.removeObserver(mBannerObserver);
        }
        super.onDetachedFromWindow();
    }

    private void showMessage(BannerMessageManager.BannerMessageData data) {
        mCurrentData = data;
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        mTextView.setText(data.getMessage());
        refreshBackground();
        updateTopPadding();
        setVisibility(VISIBLE);
    }

    private void refreshBackground() {
        if (mCurrentData == null || mCurrentData.getType() == null) {
            return;
        }
        switch (mCurrentData.getType()) {
            case SUCCESS:
                setBackgroundColor(SUCCESS_COLOR);
                break;
            case WARNING:
                setBackgroundColor(WARNING_COLOR);
                break;
            case ORANGE_WARNING:
                setBackgroundColor(ORANGE_WARNING_COLOR);
                break;
            case ERROR:
            default:
                setBackgroundColor(mErrorBgColor);
                break;
        }
    }

    private void updateTopPadding() {
        int top = mNavbar != null ? mNavbar.getNavBarHeight() : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}

/*
 * Inflates the circle-band sort option layout into itself and keeps references to the child views.
 * Only the title and the bottom border are reachable from outside, through getters. Every
 * constructor runs the same inflation, so the references are set whichever constructor is used.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogCircleBandSortOptionView extends RelativeLayout
{
	private ViewGroup mContainer;
	private ViewGroup mIconContainer;
	private ImageView mIVIconCheck;
	private GBTextView mTVTitle;
	private ViewGroup mBottomBorder;
	
	public CatalogCircleBandSortOptionView(Context context)
	{
		super(context);
		initializeLayout();
	}

	public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}
	
	public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeLayout();
	}
	
	/**
	 * The layout is attached directly to this view, so the findViewById calls that follow search
	 * this view's own children.
	 */
	private void initializeLayout()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_sort_circleband_option, this, true);
		
		mContainer 		= (ViewGroup) findViewById(R.id.container);
		mIconContainer  = (ViewGroup) findViewById(R.id.icon_container);
		mIVIconCheck 	= (ImageView) findViewById(R.id.iv_icon_check);
		mTVTitle 		= (GBTextView) findViewById(R.id.tv_title);
		mBottomBorder   = (ViewGroup) findViewById(R.id.title_bottom_border);
	}

    /**
     * The title is returned so callers can set the text and style of the option.
     */
    public GBTextView getTVTitle()
    {
        return mTVTitle;
    }

	/**
	 * The bottom border is returned so callers can show or restyle the line under the title.
	 */
	public ViewGroup getBottomBorder() {
		return mBottomBorder;
	}
}

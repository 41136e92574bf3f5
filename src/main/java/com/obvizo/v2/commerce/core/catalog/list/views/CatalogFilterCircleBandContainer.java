/*
 * Holds the filter and sort entries of the catalog list in a band. The band slides in or out when
 * its visibility changes, and the filter entry shows how many filters are active. isVisible
 * records the last requested state and starts as true after inflation, so a first setVisible(true)
 * does nothing. The click listener interface declares no methods and is only stored and returned.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterCircleBandContainer extends RelativeLayout {
	
	private ViewGroup mFilterItem;
	private ViewGroup mSortItem;

	private boolean isVisible;
	
	private OnFilterScreenClickListener onFilterScreenClickListener;
	
	public CatalogFilterCircleBandContainer(Context context)
	{
		super(context);
		initializeLayout();
	}

	public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeLayout();
	}
	
	public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeLayout();
	}
	
	private void initializeLayout()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_circle_band_container, this, true);
		
		mFilterItem = (ViewGroup)findViewById(R.id.filter_circle_filter_item);
		mSortItem = (ViewGroup) findViewById(R.id.filter_circle_sort_item);
		
		// The band starts out visible, matching its state right after inflation.
		isVisible = true;
	}

	public interface OnFilterScreenClickListener
	{
		
	}
	
	public OnFilterScreenClickListener getOnFilterScreenClickListener() {
		return onFilterScreenClickListener;
	}

	public void setOnFilterScreenClickListener(
			OnFilterScreenClickListener onFilterScreenClickListener) {
		this.onFilterScreenClickListener = onFilterScreenClickListener;
	}
	
	public void setVisible(boolean visibility)
	{
		// The band animates only when the requested state differs from the recorded one, so
		// repeated calls do not restart the slide.
		if(isVisible != visibility)
		{
			isVisible = visibility;
			if (isVisible)
			{
				expand();
			}
			else
			{
				collapse();			
			}
		}
	}
	
	private void collapse() {		
		
		// The band slides up by twice its measured height. For example, a height of 50 moves it to
		// -100 over 300 ms at constant speed. If the band has not been measured yet, the height is
		// 0 and it does not move.
		TranslateAnimation collapseAnim = new TranslateAnimation(0, 0, 0,
				-(getMeasuredHeight() * 2));
		collapseAnim.setDuration(300);
		collapseAnim.setInterpolator(new LinearInterpolator());
		startAnimation(collapseAnim);
		// The visibility is set right after the animation starts, not when the animation ends.
		setVisibility(View.GONE);			
	}

	private void expand() {	
		
		TranslateAnimation expandAnim = new TranslateAnimation(0, 0,
				-(getMeasuredHeight() * 2), 0);
		expandAnim.setDuration(300);
		expandAnim.setInterpolator(new LinearInterpolator());		
		startAnimation(expandAnim);
		setVisibility(View.VISIBLE);
	}

	public void setFilterCounter(int count)
	{
		// The title is built from the localized filter label. A count of 3 adds " (3)"; a count of
		// zero or below shows the label alone.
		String filterString = Languages.getCommerceFilter();
		if (count > 0)
		{
			filterString += " (" + count + ")";
		}

		// The title view is looked up inside the filter entry on every call, not stored in a
		// field.
		GBTextView tvFilters = (GBTextView) mFilterItem.findViewById(R.id.title);
		tvFilters.setText(filterString);
	}
}

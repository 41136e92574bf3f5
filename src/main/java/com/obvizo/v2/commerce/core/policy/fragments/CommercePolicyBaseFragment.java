/*
 * Renders a commerce policy text as styled HTML in a web view beneath a collapsed navigation bar.
 * Subclasses call setLayout in onCreate, then, once data arrives, setTitle and setTextContent
 * followed by refreshData. refreshData fills the placeholders of a raw HTML template with margins,
 * paddings, fonts and colours from the section design settings. It then sets the top padding to
 * clear the navigation bar, loads the page and ties the navigation bar's scroll animation to the
 * web view, so it needs the view to exist already.
 */
package com.obvizo.v2.commerce.core.policy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

import java.util.regex.Pattern;

/**
 * Base class for displaying terms of services, refund or privacy policy of the
 * commerce section
 */
@SuppressWarnings("static-access")
public abstract class CommercePolicyBaseFragment extends SimpleNavbarFragment
{
	/**
	 * Spacing values written into the template as CSS pixel values.
	 */
	protected int mPaddingLeft = 8;
	protected int mPaddingRight = 8;
	private int mPaddingTop = 10;
	private int mPaddingBottom = 10;
	protected int mMarginLeft = 0;
	protected int mMarginRight = 0;
	protected int mMarginTop = 0;
	protected int mMarginBottom = 0;

	private int mLayout;

	private ObservableWebView mWebView;
	/**
	 * Set when removeRightButtons is called before the navigation bar exists, so onCreateView can
	 * apply it later.
	 */
	protected boolean removeRightButtons;

	protected String mTextContent;

	private String mTitle;

	private String mTitleAlign = "left";
	private String htmlContent;

	private float screenDensity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		screenDensity = getResources().getDisplayMetrics().density;
		// Casting to int turns any density below 1, such as 0.75, into 0, so such densities are
		// replaced by 1.0 here.
		screenDensity = (int) screenDensity == 0 ? 1.0f : screenDensity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base fragment managing the navigation bar
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Add the content of the specific layout below the navigation bar
		inflater.inflate(mLayout, getContentView(), true);
		// The layout given to setLayout must contain an ObservableWebView with this id, as the
		// next line dereferences it.
		mWebView = (ObservableWebView) view.findViewById(R.id.webview);
		// Almost fully transparent black
		mWebView.setBackgroundColor(0x01000000);

		if(removeRightButtons) mNavbar.removeRightButtons();

		return view;
	}

	/**
	 * Removes the navigation bar right buttons, now or once the navigation bar is created
	 */
	public void removeRightButtons()
	{
		removeRightButtons = true;
		if(mNavbar != null) mNavbar.removeRightButtons();
	}

	protected void refreshData()
	{
		htmlContent = formatHtml();
		// Top padding in physical pixels: navigation bar height plus the top margin scaled by
		// density, e.g. 168 + 0 × 3 = 168.
		int topPadding = mNavbar.getNavBarHeight() + (int) (mMarginTop * screenDensity);
		loadWV(topPadding);

		NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(mNavbar);
		builder.setWebview(mWebView);
		builder.setAnimThreshold(getTemplateNavbarAnimationThreshold());
		builder.build();
	}

	private String formatHtml()
	{
		sanitizeHtml();

		// The title paragraph is added only when Utils.isStringValid accepts the title; otherwise
		// the page holds just the content block.
		String content = Utils.isStringValid(mTitle) ? "<p class=\"title\">" + mTitle + "</p>" + "<div class=\"content\">" + mTextContent + "</div>" : "<div class=\"content\">" + mTextContent + "</div>";

		String vp = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
		String html = DataManager.instance().getStringFromResources(R.raw.policy_html).replace("[VIEWPORT]", vp);

		// Each placeholder is replaced literally wherever it occurs; Pattern.quote keeps the
		// brackets from being read as a regex character class.
		html = html.replaceAll(Pattern.quote("[MARGINLEFT]"), mMarginLeft + "px");
		html = html.replaceAll(Pattern.quote("[MARGINRIGHT]"), mMarginRight + "px");
		html = html.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
		html = html.replaceAll(Pattern.quote("[MARGINBOTTOM]"), mMarginBottom + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

		GBSettingsFont titleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		String type = titleFont.getFontType();
		// The title alignment from design settings is stored in mTitleAlign inside the argument
		// list, so the field is refreshed on each build.
		String titlefs = Utils.fontCss(type, titleFont.getSize(), titleFont.getColor(), mTitleAlign = DesignSettings.getGbsettingsSectionsDesignTitlealign(mSectionId, DesignSettings.DesignType.COMMERCE_TOS));

		String faceCss = Utils.fontFaceCss(type, DataManager.instance().getItemsAbsoluteUrl(titleFont.getUrlFont()));
		faceCss += "\n";

		GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		type = textFont.getFontType();
		int color = textFont.getColor();
		int size = textFont.getSize();
		String textfs = Utils.fontCss(type, size, color, "left");

		faceCss += Utils.fontFaceCss(type, DataManager.instance().getItemsAbsoluteUrl(textFont.getUrlFont()));

		faceCss = String.format("%s\n", faceCss);
		html = html.replace("[FONT-FACE]", faceCss);

		html = html.replaceAll(Pattern.quote("[TITLEFONT]"), titlefs);
		html = html.replaceAll(Pattern.quote("[TEXTFONT]"), textfs);
		// This placeholder gets the text font size, not the title's.
		html = html.replaceAll(Pattern.quote("[FONTSIZE]"), size + "px");

		// Use the default link color if not defined in API
		int linkColor = DesignSettings.getGbsettingsSectionsDesignLinkcolor(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);

		// Default color is the same as content fonts.
		if (linkColor == 0) linkColor = textFont.getColor();

		html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		int backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
		html = html.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

		// Content is inserted last, so placeholder-like text inside the policy itself is not
		// rewritten by the replacements above.
		html = html.replace("[CONTENT]", content);

		return html;
	}

	private void loadWV(int navBarHeight)
	{
		screenDensity = screenDensity == 0.0f ? 1.0f : screenDensity;
		// Only the first padding-top:<digits>px in the page is rewritten, in CSS pixels: 168
		// physical pixels at density 3 give padding-top:56px; a page without such text stays
		// unchanged.
		htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (navBarHeight / screenDensity) + "px");
		// Passing the app base URL lets relative links and resources in the page resolve against
		// it.
		mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), htmlContent, "text/html", "UTF-8", null);
	}

	protected void setLayout(int layout)
	{
		mLayout = layout;
	}

	protected void setTitle(String title)
	{
		mTitle = title;
	}

	protected void setTextContent(String content)
	{
		mTextContent = content;
	}

	/**
	 * Needs mTextContent to be non-null. The pattern matches the literal text
	 * backslash-r-backslash-n, not real line breaks, and turns each into a line break tag; escaped
	 * apostrophes become plain ones.
	 */
	protected void sanitizeHtml()
	{
		mTextContent = mTextContent.replaceAll("\\\\r\\\\n", "<br>");
		mTextContent = mTextContent.replace("\\'", "'");
	}

	@Override
	protected boolean isNavbarCollapsed() {
		return true;
	}
}

/*
 * Renders a product's HTML description in a WebView and, when the product has a PDF link, a
 * tappable attachment row that opens it in the internal browser. initUI decides whether the whole
 * view and the attachment row are visible. It then configures the WebView and loads the
 * description merged into a raw HTML template whose bracketed placeholders are filled from section
 * design and app settings. Links tapped inside the page are routed to in-app links, external
 * viewers or the internal browser, and a JavaScript bridge opens tapped images in a photo gallery
 * activity.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.core.common.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.CustomWebChromeClient;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogProductDescriptionView extends RelativeLayout {

    private static final String TAG = CatalogProductDescriptionView.class.getSimpleName();

    public ObservableWebView mWebView;

    public ViewGroup mPDFContainer;
    public GBTextView mPDFTitle;

    /**
     * Kept for the WebView client callbacks, which run after initUI returns.
     */
    private String mSectionId;
    
    public CatalogProductDescriptionView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_description_html, this, true);
        mWebView = (ObservableWebView) findViewById(R.id.webview);
        mPDFContainer = (ViewGroup) findViewById(R.id.pdf_container);
        mPDFTitle = (GBTextView) mPDFContainer.findViewById(R.id.tv_title);
    }

    /**
     * Generate the sections's ui
     *
     * @param activity the calling activity, needed for the webview used
     * @param sectionId the sectionId related to the html content
     */
    public void initUI(Activity activity, final String sectionId, final GBProduct gbProduct) {
        mSectionId = sectionId;

        String description = gbProduct.getDescriptionHtml();

        // The view shows when a PDF exists or the description still has text once HTML tags are
        // stripped. Markup with no text and no PDF hides it.
        boolean isPDFActive = Utils.isStringValid(gbProduct.pdf);
        boolean isDescriptionVisible = isPDFActive || Utils.isStringValid(Utils.stripHTMLTags(description));
        int paddingEndPdfView = getResources().getDimensionPixelOffset(R.dimen.commerce_details_padding);

        UIParams params = new UIParams();
        params.generateParameters(sectionId);

        setBackgroundColor(params.backgroundColor);

        // The attachment row shows only when there is a valid PDF link.
        if (isPDFActive) {
            GBSettingsFont linkFont = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionId,
                    DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            mPDFContainer.setVisibility(View.VISIBLE);

            mPDFTitle.setGBSettingsFont(linkFont);

            mPDFTitle.setText(Utils.isStringValid(gbProduct.pdf_name) ? gbProduct.pdf_name : Languages.getCommerceProductSeeAttachment());
            mPDFContainer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so this view must live inside an Activity.
                    IntentUtils.openInternalBrowser(sectionId, gbProduct.pdf, new WeakReference<>((Activity) getContext()));
                }
            });

            // Only the bottom padding changes here; the description-less branch below also sets
            // the top padding.
            mPDFContainer.setPadding(
                    mPDFContainer.getPaddingLeft(),
                    mPDFContainer.getPaddingTop(),
                    mPDFContainer.getPaddingRight(),
                    paddingEndPdfView);
        }
        else {
            mPDFContainer.setVisibility(View.GONE);
        }

        if (isDescriptionVisible) {
            setVisibility(View.VISIBLE);
            // A product can pass the visibility test through its PDF alone. Without valid
            // description HTML, the WebView is never configured or loaded and only the attachment
            // row shows, padded at top and bottom.
            if (Utils.isStringValid(description)) {
                initializeWebView(activity, gbProduct, params);
                loadHTML(description, sectionId, params);
            } else {
                setVisibility(View.VISIBLE);
                mPDFContainer.setPadding(mPDFContainer.getPaddingLeft(), paddingEndPdfView, mPDFContainer.getPaddingRight(), paddingEndPdfView);

            }
        } else {
            setVisibility(View.GONE);
        }

    }
    
    /**
     * Must run before loadHTML so the client, settings and JavaScript bridges are in place when
     * the page loads.
     */
    private void initializeWebView(Activity activity, GBProduct product, UIParams uiParams) {
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Lets Utils adjust embedded iframes once the page has loaded, using the section
                // stored in initUI.
                Utils.handleDetailIframes(mWebView, mSectionId);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates by itself. Handlers are
                // tried in order: an in-app link, a YouTube URL, any valid URL in the internal
                // browser, and otherwise a generic view action. Exceptions are logged and
                // swallowed, and a null or empty URL does nothing.
                if (url != null && url.length() > 0) {
                    try {
                        String youtubeVID = null;
                        
                        if (GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getContext(), url, uiParams.mSectionId)))
                            return true;
                        else
                        if ((youtubeVID = Utils.getYoutubeIdFromUrl(url)) != null) {
                            startYoutubeStandAlonePlayer(youtubeVID, url);
                        } else if (URLUtil.isValidUrl(url)) {
                            IntentUtils.startInternalBrowser((Activity) getContext(), url, mSectionId);
                        } else {
                            IntentUtils.doActionView(getContext(), url);
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                    }
                }
                return true;
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                // These names match the two bridges registered with addJavascriptInterface below.
                return new String[]{"image", "VideoHTML5"};
            }
        });


        // Only a transparent design color is applied to the WebView itself; other colors reach the
        // page through the [BACKGROUNDCOLOR] CSS placeholder.
        if (uiParams.backgroundColor == Color.TRANSPARENT) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.addJavascriptInterface(new HTML5VideoInterface(activity), "VideoHTML5");
        mWebView.addJavascriptInterface(new OpenPhotoJavascriptInterface(activity, product.getDescriptionListImages(), uiParams.mSectionId), "image");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Mixed content mode exists from API 21, so older versions skip it.
        if (Utils.hasLollipop_API21()) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
    
    public void loadHTML(String html, String sectionId, UIParams uiParams) {
        String endHtml = formatHtml(html, sectionId, uiParams);
        // Loading with the app base URL lets relative links and resources in the description
        // resolve against it.
        mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), endHtml, "text/html", "UTF-8", null);
    }
    
    /**
     * Builds the final page in steps: adjust the description, load the raw template, fill each
     * placeholder, and insert the description into [CONTENT] last. Because content goes in last,
     * bracketed text inside the description is never treated as a placeholder.
     */
    private String formatHtml(String originalHTML, String sectionID, UIParams uiParams) {
        String result;
        
        boolean isRTL = Settings.getGbsettingsIsrtl();
        int borderWidth = UiUtils.convertDpToPixel(1f);
        
        // Adds width attributes to every img tag, but only tags written exactly as "<img " with a
        // single space are matched.
        originalHTML = originalHTML.replaceAll("<img ","<img max-width=\"100%\" height=auto ");
        
        // Resolve CSS for framed iframes.
        Pattern regex = Pattern.compile("<iframe .+?((/>)|(</iframe>))");
        Matcher regexMatcher = regex.matcher(originalHTML);
        String iframe;
        
        // The matcher keeps scanning the string as it was before wrapping. Each matched iframe is
        // wrapped in a video-wrapper div, so <iframe src=x></iframe> becomes <div
        // class="video-wrapper"><iframe src=x></iframe></div>.
        while (regexMatcher.find()) 
        {
        	iframe = regexMatcher.group();
            originalHTML = originalHTML.replace(iframe, "<div class=\"video-wrapper\">" + iframe + "</div>");
        }
        
        result = DataManager.instance().getStringFromResources(R.raw.product_html);
        
        String customCss = DesignSettings.getGbsettingsSectionsDesignCustomcss(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        if (customCss != null) {
            // String.replace substitutes every closing style tag, so the custom CSS block follows
            // each one in the template.
            int jIndex = result.indexOf("</style>");
            if (jIndex != -1) {
                result = result.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
            }
        }
        
        boolean hidePhotos = Settings.getGbsettingsSectionDetailHidephotos(sectionID);

        // The img rule is inserted before every closing style tag present at this point, including
        // the one closing the custom CSS block.
        if (hidePhotos) {
            String hidingPhotosCssStyle = "\nimg {\ndisplay:none\n}\n</style>";
            result = result.replace("</style>", hidingPhotosCssStyle);
        }
        
        // After formatting, the viewport reads "width=device-width user-scalable=no,
        // initial-scale=1, maximum-scale=1, minimum-scale=1", which fixes the zoom level.
        String scale = "width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1";
        scale = String.format(scale, "device-width");
        result = result.replace("[VIEWPORT]", scale);
        
        // All margins and paddings are filled with 0px.
        result = addMarginsPaddings(result, 0, 0, 0, 0, 0, 0, 0, 0);
        
        GBSettingsFont linkFont = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        
        // RTL layouts force right alignment whatever the section's text alignment setting.
        String textAlign = isRTL ? "right" : DesignSettings.getGbsettingsSectionsDesignTextalign(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        String style = Utils.fontCss(textFont, textAlign);
        String absoluteUrl = DataManager.instance().getItemsAbsoluteUrl(textFont.getUrlFont());
        String fontFace = Utils.fontFaceCss(textFont.getFontType(), absoluteUrl);
        result = result.replace("[FONT-FACE]", String.format("%s\n", fontFace));
        
        result = result.replaceAll(Pattern.quote("[TEXTFONT]"), style);
        
        // A link color of 0 falls back to the subtitle font's color.
        int linkColor = linkFont.getColor();
        if (linkColor == 0) {
            linkColor = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getColor();
        }
        result = result.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
        result = result.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(uiParams.backgroundColor));
        result = result.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)));
        // The border width is one dp converted to pixels, giving 3px on a screen with density 3.
        result = result.replaceAll(Pattern.quote("[BORDER_WIDTH]"), borderWidth + "px");
        String blockquote = isRTL ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat();
        blockquote += "\n";
        blockquote += style;
        result = result.replace("[BLOCKQUOTE]", blockquote);
        
        // The dir attribute is added only if the template contains this exact body and main div
        // text, including the newline.
        if (isRTL) {
        	result = result.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");
        }
                
        result = result.replace("[CONTENT]", originalHTML);
        
        return result;
    }
    
    /**
     * Each placeholder becomes its value plus px, so an mTop of 8 turns [MARGINTOP] into 8px.
     * Pattern.quote makes the brackets literal rather than a regex character class.
     */
    private String addMarginsPaddings(String html, int mTop, int mLeft, int mRight, int mBottom, int pTop, int pLeft, int pRight, int pBottom) {
    	String result = html;
    	result = result.replaceAll(Pattern.quote("[MARGINTOP]"), mTop + "px");
    	result = result.replaceAll(Pattern.quote("[MARGINLEFT]"), mLeft + "px");
    	result = result.replaceAll(Pattern.quote("[MARGINRIGHT]"), mRight + "px");
    	result = result.replaceAll(Pattern.quote("[MARGINBOTTOM]"), mBottom + "px");
    	
    	result = result.replaceAll(Pattern.quote("[PADDINGTOP]"), pTop + "px");
    	result = result.replaceAll(Pattern.quote("[PADDINGLEFT]"), pLeft + "px");
    	result = result.replaceAll(Pattern.quote("[PADDINGRIGHT]"), pRight + "px");
    	result = result.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), pBottom + "px");
    	
    	return result;
    }
    
    /**
     * generateParameters fills the base parameters first, then adds the section's info background
     * color, and returns itself for chaining.
     */
    public static class UIParams extends CommonListCellBaseUIParameters {
        public int backgroundColor;

        @Override
        public UIParams generateParameters(String sectionId) {
            super.generateParameters(sectionId);

            backgroundColor = DesignSettings.getGbsettingsSectionsDesignInfosBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }

    /**
     * Hands the full URL to IntentUtils.doActionView.
     */
    private void startYoutubeStandAlonePlayer(String youTubeVideoId, String url) {
        IntentUtils.doActionView(getContext(), url);

    }

    /**
     * Bridge exposed to page JavaScript as "image". The constructor casts the list to ArrayList,
     * so the product's image list must be one, as the gallery intent needs an ArrayList extra.
     */
    private class OpenPhotoJavascriptInterface {
        private Activity mActivity;
        private ArrayList<String> listImages;
        private String sectionId;

        public OpenPhotoJavascriptInterface(Activity activity, List<String> listImages, String sectionId) {
            super();
            this.mActivity = activity;
            this.listImages = (ArrayList<String>) listImages;
            this.sectionId = sectionId;

        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onImageClick(final String url) {
            // JavaScript bridge calls arrive on a background thread, so the lookup and activity
            // start are posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // The index is that of the first image whose URL equals the clicked one, and
                    // it stays 0 when none matches.
                    int clickedIndex = 0;
                    for (int i = 0; i < listImages.size(); i++) {
                        String imageUrl = listImages.get(i);
                        if (imageUrl.equals(url)) {
                            clickedIndex = i;
                            break;
                        }
                    }

                    // Half the screen height is sent as both offsetTop and webViewTop, so a
                    // 1920-pixel-tall screen gives 960.0.
                    double offsetY = UiUtils.getScreenHeight(mActivity) * 0.5;


                    mActivity.startActivity(new Intent(mActivity, OpenPhotoGalleryActivity.class)
                            .putExtra("clickedIndex", clickedIndex)
                            .putExtra("sectionID", sectionId)
                            .putStringArrayListExtra("itemList", listImages)
                            .putExtra("offsetTop", offsetY)
                            .putExtra("fragClass", CatalogDetailClassicFragment.class.getSimpleName())
                            .putExtra("webViewTop", offsetY));
                }
            });
        }
    }

}

package com.obvizo.v2.core.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.webkit.WebView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General helpers: strings, streams, dates, CSS for the HTML pages, device features.
 */
public class Utils {
    private static final String TAG = "Utils";

    private static final long VIBRATION_DURATION_MS = 100;

    /**
     * Group 1 is the id. This matches watch?v= (v may come after other parameters), embed/, v/ and
     * youtu.be/ links, and the youtube-nocookie domain.
     */
    private static final Pattern YOUTUBE_ID_PATTERN = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    /**
     * Sizes every iframe of the page to the width of its container, with a 16:9 height.
     */
    private static final String IFRAMES_RESIZE_SCRIPT = "(function() {"
            + "var frames = document.getElementsByTagName('iframe');"
            + "for (var i = 0; i < frames.length; i++) {"
            + "var width = frames[i].parentNode.clientWidth;"
            + "frames[i].style.width = width + 'px';"
            + "frames[i].style.height = Math.round(width * 9 / 16) + 'px';"
            + "}"
            + "})();";

    /**
     * True when the text is not null and holds something other than whitespace.
     */
    public static boolean isStringValid(CharSequence text) {
        // trim drops spaces, tabs and line breaks, so " \t\n" is not valid.
        return text != null && text.toString().trim().length() > 0;
    }

    /**
     * True when the text is not null and not empty; whitespace counts as content.
     */
    public static boolean isStringNonNull(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * True when the whole text matches the pattern, ignoring case.
     */
    public static boolean isRegexValid(String text, String regex) {
        // matches() needs the whole text to match: "abc" against "b" is false. A null text gives
        // false.
        return text != null && Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches();
    }

    /**
     * Removes the HTML tags: "<p>Hello <b>you</b></p>" gives "Hello you". Null gives null.
     */
    public static String stripHTMLTags(String html) {
        // Only text between a "<" and the next ">" is removed: "a < b" stays as it is. Entities
        // such as "&amp;" are left undecoded.
        return html == null ? null : html.replaceAll("<[^>]*>", "");
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A null stream or a read error gives null.
     */
    public static String getTextFromStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        // try-with-resources closes the caller's stream, on success and on a read error alike.
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoded only once all bytes are in, so a multi-byte UTF-8 character split across two
            // reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            GBLog.e(TAG, "Impossible to read the stream", e);
            return null;
        }
    }

    /**
     * The map as a JSON object text: {"a": "1"}.
     */
    public static String convertMapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The map as URL query parameters, values URL-encoded: "a=1&b=x+y".
     */
    public static String getParamsToString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys are written as they are; only values are form-encoded, so "x y" becomes "x+y".
            // An empty map gives an empty text.
            builder.append(entry.getKey()).append('=').append(urlEncode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * The date written with the formatter's pattern; a null date gives an empty text.
     */
    public static String getFormattedDate(CommonConstants.CommonFormater formater, Date date) {
        return date == null ? "" : formater.format(date);
    }

    /**
     * The 11-character video id of a YouTube link (watch, embed or short link), or null.
     */
    public static String getYoutubeIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Fits the iframes (videos) of a loaded detail page to the page width. The layout is the same
     * for every section.
     */
    public static void handleDetailIframes(WebView webView, String sectionId) {
        // WebView methods must be called on the UI thread. The script reads the parents' widths,
        // so it only fits the iframes once the page is laid out. No result is needed, so the
        // callback is null.
        webView.evaluateJavascript(IFRAMES_RESIZE_SCRIPT, null);
    }

    /**
     * CSS declarations for a settings font: family, size, color and text alignment.
     */
    public static String fontCss(GBSettingsFont font, String textAlign) {
        // The font must not be null.
        return fontCss(font.getFontType(), font.getSize(), font.getColor(), textAlign);
    }

    /**
     * CSS declarations such as "font-family: 'Lato'; font-size: 14px; color: ...; text-align: left;".
     * The family is left out when it is not set.
     */
    public static String fontCss(String fontFamily, int size, int color, String textAlign) {
        StringBuilder builder = new StringBuilder();
        if (isStringValid(fontFamily)) {
            builder.append("font-family: '").append(fontFamily).append("'; ");
        }
        // For size 14 and align "left" this gives "font-size: 14px; color: ...; text-align:
        // left;". A blank align adds no text-align.
        builder.append("font-size: ").append(size).append("px; ");
        builder.append("color: ").append(UiUtils.colorForCss(color)).append("; ");
        if (isStringValid(textAlign)) {
            builder.append("text-align: ").append(textAlign).append(";");
        }
        return builder.toString();
    }

    /**
     * An @font-face rule loading the family from the URL, or an empty text when either is missing.
     */
    public static String fontFaceCss(String fontFamily, String fontUrl) {
        if (!isStringValid(fontFamily) || !isStringValid(fontUrl)) {
            return "";
        }
        return "@font-face { font-family: '" + fontFamily + "'; src: url('" + fontUrl + "'); }";
    }

    /**
     * CSS declarations of a quote for left-to-right text: a bar on the left.
     */
    public static String getLTRBlockquoteFormat() {
        return "margin: 0px; padding-left: 10px; border-left: 3px solid #cccccc;";
    }

    /**
     * CSS declarations of a quote for right-to-left text: a bar on the right.
     */
    public static String getRTLBlockquoteFormat() {
        return "margin: 0px; padding-right: 10px; border-right: 3px solid #cccccc;";
    }

    public static boolean hasLollipop_API21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow_API23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * A short vibration of the device (needs the VIBRATE permission).
     */
    public static void doVibration() {
        Vibrator vibrator = (Vibrator) GBApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // VibrationEffect exists from API 26 (O); older versions use the plain duration
            // overload.
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(VIBRATION_DURATION_MS);
        }
    }

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be thrown.
            throw new IllegalStateException(e);
        }
    }
}

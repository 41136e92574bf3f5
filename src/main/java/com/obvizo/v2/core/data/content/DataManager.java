package com.obvizo.v2.core.data.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.data.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Access to the app's content: the images of the items (loaded with {@link GBImageLoader}), the
 * images named by the settings, the raw resources and the drawables of the app.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    private static DataManager sInstance;

    /**
     * The images of the settings already downloaded, by URL.
     */
    private final Map<String, Bitmap> mSettingsBitmaps = new HashMap<>();

    /**
     * Told when the image of a load with a listener is shown.
     */
    public interface OnLoadItemImageListener {
        /**
         * The image is now the drawable of the image view.
         */
        void onImageLoadedSuccess();

        /**
         * The image could not be shown.
         */
        void onImageLoadedFailed();
    }

    /**
     * Synchronized, so the first calls from several threads still create a single instance.
     */
    public static synchronized DataManager instance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * A drawable of the app (vector or not), or null when there is none with this id.
     */
    public static Drawable getVectorDrawableFromResource(int resId) {
        return AppCompatResources.getDrawable(GBApplication.getAppContext(), resId);
    }

    /**
     * The absolute URL of an item's file (image, font...): a URL relative to the content server
     * ({@link Settings#getBaseUrl()}) is completed, an absolute URL is returned as it is.
     */
    public String getItemsAbsoluteUrl(String url) {
        // Strings rejected by Utils.isStringValid, including null, come back unchanged, as do URLs
        // that already have an http or https scheme.
        if (!Utils.isStringValid(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        // Exactly one slash joins the parts: both "img/a.png" and "/img/a.png" become the base URL
        // + "/img/a.png".
        return Settings.getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
    }

    /**
     * The image of the settings at this URL, downloaded the first time it is asked for (the
     * caller waits for it), or null when there is none or it cannot be loaded.
     */
    public Bitmap getSettingsBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        // The cache key is the absolute URL, so relative and absolute forms of one image share an
        // entry.
        final String absoluteUrl = getItemsAbsoluteUrl(url);
        // Only successful downloads are stored, so a failed image is downloaded again on the next
        // call.
        synchronized (mSettingsBitmaps) {
            if (mSettingsBitmaps.containsKey(absoluteUrl)) {
                return mSettingsBitmaps.get(absoluteUrl);
            }
        }
        // The download runs on a worker thread, as network access is not allowed on the main
        // thread.
        Future<Bitmap> download = GBThreadPoolExecutor.instance().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                HttpResult result = GBNetworkManager.instance().get(absoluteUrl, null);
                return result.is2XX() ? BitmapFactory.decodeStream(result.getDownloadStream()) : null;
            }
        });
        Bitmap bitmap = null;
        try {
            // Blocks the calling thread until the worker finishes. An interruption or a failure in
            // the worker is logged and gives null.
            bitmap = download.get();
        } catch (InterruptedException | ExecutionException e) {
            GBLog.e(TAG, "Impossible to load the settings image " + absoluteUrl, e);
        }
        if (bitmap != null) {
            // The lock is not held during the download, so two first calls for one URL can both
            // download it. The later put replaces the earlier bitmap.
            synchronized (mSettingsBitmaps) {
                mSettingsBitmaps.put(absoluteUrl, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The image of the settings at this URL as a drawable (see {@link #getSettingsBitmap(String)}),
     * or null.
     */
    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap != null ? new BitmapDrawable(GBApplication.getAppResources(), bitmap) : null;
    }

    /**
     * The text of a raw resource (an HTML template...), or null when it cannot be read.
     */
    public String getStringFromResources(int rawResId) {
        return Utils.getTextFromStream(GBApplication.getAppResources().openRawResource(rawResId));
    }

    /**
     * Loads an item's image into the view, the default bitmap showing until it is there.
     */
    public void loadItemImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Always uses the memory cache, with no focal point, fade or listener.
        GBImageLoader.Companion.init()
                .url(getItemsAbsoluteUrl(url))
                .displayInto(imageView)
                .defaultBitmap(defaultBitmap)
                .useCache()
                .loadImage();
    }

    /**
     * Loads an item's image into the view, positioned on the focal point the server gives for it.
     */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap) {
        // Uses the cache and the focal point, with no fade-in and no listener.
        loadItemFocalImage(url, imageView, defaultBitmap, true, true, false, null);
    }

    /**
     * Loads an item's image into the view.
     *
     * @param useCache     take the image from the memory cache when it is there
     * @param useFocalPoint position the image on the focal point the server gives for it
     * @param fadeIn       fade the image in when it is shown
     * @param listener     told once the image is shown, or null
     */
    public void loadItemFocalImage(String url, ImageView imageView, Bitmap defaultBitmap, boolean useCache, boolean useFocalPoint, boolean fadeIn, OnLoadItemImageListener listener) {
        GBImageLoader loader = GBImageLoader.Companion.init()
                .url(getItemsAbsoluteUrl(url))
                .displayInto(imageView)
                .defaultBitmap(defaultBitmap);
        // Plugins run in the order added here: focal point, then fade, then listener.
        if (useCache) {
            loader.useCache();
        }
        if (useFocalPoint) {
            loader.addImagePlugin(new FocalPointImagePlugin());
        }
        if (fadeIn) {
            loader.addImagePlugin(new FadeDisplayImagePlugin());
        }
        if (listener != null) {
            // Added last, so that it runs right before the image is shown.
            loader.addImagePlugin(new ListenerImagePlugin(listener));
        }
        loader.loadImage();
    }

    /**
     * Tells a listener that the image is shown. It is the last plugin of its loader: once it
     * finishes, the loader shows the image.
     */
    private static class ListenerImagePlugin extends AbsSynchronizedImagePlugin {
        private final OnLoadItemImageListener mListener;

        ListenerImagePlugin(OnLoadItemImageListener listener) {
            mListener = listener;
        }

        @Override
        public boolean runPluginBeforeDisplay() {
            // finishExecution() comes first because it makes the loader show the image, so the
            // drawable checked below is the loaded one.
            finishExecution();
            if (mImageLoader.mImageView.get() != null && mImageLoader.mImageView.get().getDrawable() != null) {
                mListener.onImageLoadedSuccess();
            } else {
                mListener.onImageLoadedFailed();
            }
            // Returning true keeps the loader's plugin loop from showing the image a second time,
            // since finishExecution() has already shown it.
            return true;
        }
    }
}

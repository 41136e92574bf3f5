package com.obvizo.v2.core.data.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.images.models.GBImageData;
import com.obvizo.v2.core.data.images.plugins.AbsSynchronizedImagePlugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Loads one image into an ImageView: the default bitmap is shown at once, the URL is downloaded
 * on GBThreadPoolExecutor and decoded, then the plugins run in the order they were added and the
 * image is set on the main thread.
 *
 * <pre>
 * GBImageLoader loader = GBImageLoader.Companion.init();   // GBImageLoader.init() in Kotlin
 * loader.url(url);
 * loader.displayInto(imageView);
 * loader.useCache();
 * loader.addImagePlugin(new FadeDisplayImagePlugin());
 * loader.loadImage();
 * </pre>
 */
public class GBImageLoader {
    private static final String TAG = "GBImageLoader";

    /**
     * Images wait behind the API requests (priority 0 and 1) in the thread pool.
     */
    private static final int DOWNLOAD_PRIORITY = 2;

    /**
     * Java callers use GBImageLoader.Companion.init(), Kotlin callers GBImageLoader.init().
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public GBImageLoader init() {
            return new GBImageLoader();
        }
    }

    /**
     * Downloaded images by URL, for loaders that call useCache(); sized in kilobytes.
     */
    private static final LruCache<String, CachedImage> sMemoryCache =
            new LruCache<String, CachedImage>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String url, CachedImage image) {
                    // A bitmap under 1 KB counts as 0, so it takes no room in the limit.
                    return image.mImageData.mBitmap.getByteCount() / 1024;
                }
            };

    /**
     * The latest loader started for each view (main thread only), so that a slower earlier
     * download never replaces the image of a recycled view.
     */
    private static final WeakHashMap<ImageView, GBImageLoader> sLoadersByView = new WeakHashMap<>();

    /**
     * The HTTP side of a load: the response the image came from.
     */
    public static class GBResponse {
        /**
         * Null until the image has been downloaded (or taken from the cache).
         */
        public HttpResult httpResponse;
    }

    /**
     * A weak reference, so a pending download does not keep the view alive. It gives null once the
     * view is collected.
     */
    public WeakReference<ImageView> mImageView = new WeakReference<>(null);
    public final GBResponse mGBResponse = new GBResponse();
    /**
     * The downloaded image, set on the main thread before the plugins run.
     */
    public final MutableLiveData<GBImageData> mImageLiveData = new MutableLiveData<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AbsSynchronizedImagePlugin> mImagePlugins = new ArrayList<>();
    private String mUrl;
    private Bitmap mDefaultBitmap;
    private boolean mUseCache;
    private int mNextPluginIndex;

    private GBImageLoader() {
    }

    public static GBImageLoader init() {
        return Companion.init();
    }

    public GBImageLoader url(String url) {
        mUrl = url;
        return this;
    }

    public GBImageLoader displayInto(ImageView imageView) {
        mImageView = new WeakReference<>(imageView);
        return this;
    }

    /**
     * Shown while the image loads and when it cannot be loaded.
     */
    public GBImageLoader defaultBitmap(Bitmap defaultBitmap) {
        mDefaultBitmap = defaultBitmap;
        return this;
    }

    /**
     * Takes the image from the memory cache when it is there, and keeps it there once loaded.
     */
    public GBImageLoader useCache() {
        mUseCache = true;
        return this;
    }

    public GBImageLoader addImagePlugin(AbsSynchronizedImagePlugin plugin) {
        plugin.setImageLoader(this);
        mImagePlugins.add(plugin);
        return this;
    }

    /**
     * Starts the load; call it on the main thread.
     */
    public void loadImage() {
        ImageView imageView = mImageView.get();
        if (imageView == null) {
            return;
        }
        // Registered before anything else, so an earlier loader of this view stops at its next
        // check.
        sLoadersByView.put(imageView, this);
        // The default bitmap replaces the view's current image even when there is no URL to load.
        imageView.setImageBitmap(mDefaultBitmap);
        if (!Utils.isStringValid(mUrl)) {
            return;
        }

        CachedImage cachedImage = mUseCache ? sMemoryCache.get(mUrl) : null;
        if (cachedImage != null) {
            // A cache hit runs the plugins and shows the image synchronously, before loadImage
            // returns.
            onImageLoaded(cachedImage.mHttpResult, cachedImage.mImageData);
            return;
        }

        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(DOWNLOAD_PRIORITY, mUrl) {
            @Override
            public void run() {
                final HttpResult result = GBNetworkManager.instance().get(mUrl, null);
                Bitmap bitmap = result.is2XX() ? BitmapFactory.decodeStream(result.getDownloadStream()) : null;
                // On a failed download nothing more happens: the view keeps the default bitmap and
                // no plugin runs.
                if (bitmap == null) {
                    GBLog.w(TAG, "Impossible to load the image " + mUrl + " (HTTP " + result.getHTTPCode() + ")");
                    return;
                }
                final GBImageData imageData = new GBImageData(bitmap, result.getHeaders());
                if (mUseCache) {
                    // LruCache is synchronized, so it can be filled from this worker thread. The
                    // image is cached even if the view has since been recycled.
                    sMemoryCache.put(mUrl, new CachedImage(result, imageData));
                }
                // setValue and view changes must happen on the main thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageLoaded(result, imageData);
                    }
                });
            }
        });
    }

    /**
     * Called by a plugin through finishExecution(): the next plugin runs, or the image is shown.
     */
    public void onPluginExecutionFinished(AbsSynchronizedImagePlugin plugin) {
        // A stale loader stops here, so its plugins never touch a recycled view.
        if (isLatestLoaderOfView()) {
            runNextPlugins();
        }
    }

    private void onImageLoaded(HttpResult result, GBImageData imageData) {
        if (!isLatestLoaderOfView()) {
            return;
        }
        mGBResponse.httpResponse = result;
        mImageLiveData.setValue(imageData);
        // The plugin chain restarts from the first plugin for each loaded image.
        mNextPluginIndex = 0;
        runNextPlugins();
    }

    private void runNextPlugins() {
        while (mNextPluginIndex < mImagePlugins.size()) {
            // The index moves on before the plugin runs. A plugin that calls finishExecution()
            // from inside runPluginBeforeDisplay therefore continues with the next plugin, not
            // itself.
            AbsSynchronizedImagePlugin plugin = mImagePlugins.get(mNextPluginIndex++);
            if (plugin.runPluginBeforeDisplay()) {
                // The plugin calls finishExecution() when it is done.
                return;
            }
        }
        // Reached only after every plugin is done. The live data was set in onImageLoaded, so its
        // value is not null here.
        ImageView imageView = mImageView.get();
        if (imageView != null) {
            imageView.setImageBitmap(mImageLiveData.getValue().mBitmap);
        }
    }

    private boolean isLatestLoaderOfView() {
        ImageView imageView = mImageView.get();
        // Also false once the view has been collected.
        return imageView != null && sLoadersByView.get(imageView) == this;
    }

    private static class CachedImage {
        final HttpResult mHttpResult;
        final GBImageData mImageData;

        CachedImage(HttpResult httpResult, GBImageData imageData) {
            mHttpResult = httpResult;
            mImageData = imageData;
        }
    }
}

package com.obvizo.v2.core.data.images.plugins;

import com.obvizo.v2.core.data.images.GBImageLoader;

/**
 * A step that GBImageLoader runs on the main thread once the image is downloaded and before it is
 * displayed. Plugins run one after the other: the loader waits for finishExecution() of a plugin
 * before it starts the next one or displays the image.
 */
public abstract class AbsSynchronizedImagePlugin {

    /**
     * The loader running this plugin: its image view, HTTP response and image data.
     */
    protected GBImageLoader mImageLoader;

    /**
     * Must be called before runPluginBeforeDisplay, because subclasses read the loader's fields
     * there.
     */
    public void setImageLoader(GBImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /**
     * Does the plugin's work before the image is displayed.
     * @return true when the plugin calls finishExecution() itself once done (possibly later);
     * false when it is already done and the loader goes on at once
     */
    public abstract boolean runPluginBeforeDisplay();

    /**
     * Tells the loader that this plugin is done.
     */
    protected void finishExecution() {
        // Throws NullPointerException when setImageLoader was never called. The loader does not
        // start the next plugin or display the image until this is called.
        mImageLoader.onPluginExecutionFinished(this);
    }
}

package com.obvizo.v2.core.data.images.plugins

import android.graphics.Matrix
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.obvizo.v2.core.data.images.models.GBImageData

/**
 * Plugin that allow to handle focal point for any imageview.
 * The plugin will convert the image to use the "MATRIX" scale mode ( instead of "CENTER_CROP" ).
 * It will try to position the image on the pointed coordinates, if the matrix position is out of bounds, the translation is clamped so the image still covers the view.
 */
class FocalPointImagePlugin : AbsSynchronizedImagePlugin() {
    // region ATTRIBUTES
    private val PRODUCT_FOCALPOINT_HEADER : String = "x-focal-point-coords"
    private var focalPoint_X : Int = -1
    private var focalPoint_Y : Int = -1
    // endregion ATTRIBUTES

    // region OVERRIDDEN METHODS
    override fun runPluginBeforeDisplay(): Boolean {
        val imageView = mImageLoader?.mImageView?.get()
        // Without a view, an HTTP response or image data, the plugin finishes at once and the
        // image keeps its current scale type.
        if (imageView == null || mImageLoader?.mGBResponse!!.httpResponse == null || mImageLoader?.mImageLiveData?.value == null ) {
            finishExecution()
            return true
        }

        getFocalPointData(mImageLoader?.mImageLiveData?.value!!)
        // invalidate the imageview in order to get the new size
        mImageLoader?.mImageView?.get()!!.invalidate()
        // observe imageview size
        mImageLoader?.mImageView?.get()!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // The size is not known until layout, so the matrix is computed on the first pre-draw
            // with a non-zero size and the listener then removes itself. Returning true never
            // cancels the draw.
            override fun onPreDraw(): Boolean {
                if (mImageLoader?.mImageView?.get()!!.measuredHeight > 0 && mImageLoader?.mImageView?.get()!!.measuredWidth > 0) {
                    // remove the listener
                    mImageLoader?.mImageView?.get()!!.viewTreeObserver.removeOnPreDrawListener(this)
                    // calculate image matrix
                    setFocalPointMatrix(mImageLoader?.mImageView?.get()!!, mImageLoader?.mImageLiveData?.value!!)
                    finishExecution()
                    return true
                }

                return true
            }
        })
        return true
    }
    // endregion OVERRIDDEN METHODS

    // region PRIVATE METHODS
    /**
     * Retrieve X & Y coordinates ( as int ) of the focalpoint in the http header
     */
    private fun getFocalPointData(imageData: GBImageData) {
        // Throws if mHeaders is null. A missing header gives an empty string, which splits into
        // fewer than two parts and disables the focal point.
        val coordinatesFromHeader = getCoordinatesFromHeader(imageData.mHeaders!![PRODUCT_FOCALPOINT_HEADER])

        // A header like "120x80" gives X 120 and Y 80. Any other number of parts resets both to
        // -1.
        val coordinates = coordinatesFromHeader.split(Regex("x")).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (coordinates.size != 2) {
            focalPoint_X = -1
            focalPoint_Y = -1
            return
        }

        // Non-numeric parts make parseInt throw NumberFormatException.
        focalPoint_X = Integer.parseInt(coordinates[0])
        focalPoint_Y = Integer.parseInt(coordinates[1])
    }

    /**
     * Retrieve the first header matching "PRODUCT_FOCALPOINT_HEADER"
     */
    private fun getCoordinatesFromHeader(headerData: List<String>?): String {
        return when {
            headerData.isNullOrEmpty() -> ""
            else -> headerData.get(0)
        }
    }

    /**
     * Convert the imageView scale mode from it's initial one to ScaleType.MATRIX
     * The FocalPoint Matrix scale applied will ensure the image covers the view and is positioned around the focal point.
     * Falls back to CENTER_CROP when no focal point is available.
     */
    private fun setFocalPointMatrix(imageView: ImageView, imageData: GBImageData) {
        // -1 marks no focal point; CENTER_CROP is then used instead of the matrix.
        if (focalPoint_X == -1 || focalPoint_Y == -1) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return
        }

        val imageWidth : Float = imageData.mImageWidth.toFloat()
        val imageHeight : Float = imageData.mImageHeight.toFloat()
        val imageFocalPoint_X: Float = focalPoint_X.toFloat()
        val imageFocalPoint_Y: Float = focalPoint_Y.toFloat()
        // position of the focal point relative to the image size
        val centerTranslationPercent_x : Float = imageFocalPoint_X / imageWidth
        val centerTranslationPercent_y : Float = imageFocalPoint_Y / imageHeight

        // the next two value represent how much to upscale so that
        // the imageView is fully covered by the image
        // need to use the bigger one in order to fit imageHeight and imageWidth on the final image ( or the focalpoint coordinates will overflow)
        val upscaleX = (imageView.width / imageWidth)
        val upscaleY = (imageView.height / imageHeight)
        // The larger ratio makes the image cover the view in both directions. Example: a 400x200
        // image in a 200x200 view gives 0.5 and 1.0, so 1.0 is used and the scaled image is
        // 400x200.
        val fitUpscale = Math.max(upscaleX, upscaleY)

        // we need to provide the imageWidth & imageHeight given with the previous Upscaled value
        /*
        * imageWidth & imageHeight : image size
        * imageView.width & imageView.height : imageView size
        * upscaleWidth & upscaleHeight : size of the image once scaled into the imageView
        */
        val upscaleWidth : Float = imageWidth * fitUpscale
        val upscaleHeight : Float = imageHeight * fitUpscale
        // The translation is proportional to where the focal point lies. With the example above
        // and focal X 300, (200 - 400) * 0.75 = -150, so the right part of the image is shown.
        var matrixCanvas_x : Float = (imageView.width - upscaleWidth) * centerTranslationPercent_x
        var matrixCanvas_y : Float = (imageView.height - upscaleHeight) * centerTranslationPercent_y

        // we try to center the picture around the performed upscale
        // this is the scenario where the image is smaller than imageView height and width
        if (fitUpscale > 1 && upscaleX == fitUpscale) {
            // When the image is upscaled to fit the width, the focal point is placed at the
            // vertical middle of the view instead.
            val redimentionnedFocalPoint_Y : Float = centerTranslationPercent_y * upscaleHeight
            // center the focal point in the middle of the imageView
            matrixCanvas_y = imageView.height / 2 - redimentionnedFocalPoint_Y
        }

        // verify both coordinates don't break to fit into the right space

        if (Math.abs(matrixCanvas_y) + imageView.height > upscaleHeight) {
            matrixCanvas_y = imageView.height - upscaleHeight
        // never leave an empty space above the image
        } else if (matrixCanvas_y > 0) {
            matrixCanvas_y = 0f
        }

        // Only the far edge is clamped on X; a positive offset is not reset here.
        if (Math.abs(matrixCanvas_x) + imageView.width > upscaleWidth) {
            matrixCanvas_x = imageView.width - upscaleWidth
        }

        // set scale to MATRIX
        imageView.scaleType = ImageView.ScaleType.MATRIX
        val imageMatrix = Matrix()

        // first, scale matrix
        imageMatrix.setScale(fitUpscale, fitUpscale)

        // finally, translate matrix
        // translate position where the matrix width & height overflow the imageview
        imageMatrix.postTranslate(matrixCanvas_x, matrixCanvas_y)

        imageView.imageMatrix = imageMatrix
    }
    // endregion PRIVATE METHODS
}

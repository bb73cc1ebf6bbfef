// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): only the
// Guidelines setting the callers pass to CropImage.
package com.theartofdev.edmodo.cropper;

/**
 * A plain class here, unlike the library's CropImageView, which is a FrameLayout.
 */
public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}

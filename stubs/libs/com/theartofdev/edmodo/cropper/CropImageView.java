/*
 * Stand-in for Android-Image-Cropper's CropImageView (not served by any registry here), written
 * from the app's caller Tools.startCropImage, which uses only its Guidelines values. The crop view
 * itself is a UI matter that the stand-in does not draw.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Holder of the crop window's settings.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows its guide lines. */
    public enum Guidelines {
        ON
    }
}

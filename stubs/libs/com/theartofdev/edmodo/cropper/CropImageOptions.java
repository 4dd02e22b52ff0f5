/*
 * Stand-in for Android-Image-Cropper's CropImageOptions (not served by any registry here), written
 * from the app's caller Tools.startCropImage, which sets guidelines and multi-touch, validates the
 * options and sends them to the crop screen as an extra.
 */
package com.theartofdev.edmodo.cropper;

import java.io.Serializable;

/**
 * Options of the crop window. The stand-in shows no crop window, so they are carried only.
 */
public class CropImageOptions implements Serializable {

    public CropImageView.Guidelines guidelines;
    public boolean multiTouchEnabled;

    /** Throws when an option has no usable value. */
    public void validate() {
        if (guidelines == null) {
            throw new IllegalArgumentException("guidelines must be set");
        }
    }
}

/*
 * Stand-in for Android-Image-Cropper's CropImage (not served by any registry here), written from
 * the app's callers (Tools.startCropImage, MapsActivity.onActivityResult). Cropping itself is a
 * device/UI matter: CropImageActivity picks an image and returns it whole (see there).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.net.Uri;

/**
 * Extras, codes and result of the crop screen. The screen is started for
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE} and answers RESULT_OK with the image's file uri in the
 * result intent's data, or {@link #CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE} when it fails.
 */
public final class CropImage {

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 6709;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 6710;

    private CropImage() {
    }

    /** A builder for the crop screen on the given image, or on one to be picked when null. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The result that the crop screen put in its result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData());
    }

    /** The source image and the options of a crop screen to start. */
    public static final class ActivityBuilder {

        private final Uri source;
        private final CropImageOptions options = new CropImageOptions();

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            options.multiTouchEnabled = multiTouchEnabled;
            return this;
        }

        public CropImageOptions getOptions() {
            return options;
        }

        public Uri getSource() {
            return source;
        }
    }

    /** What the crop screen returned: the uri of the image file. */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

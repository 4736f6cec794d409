package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper): the entry
 * point. {@code CropImage.activity(uri)...start(activity)} opens {@link CropImageActivity}, which
 * returns the cropped image to the activity's onActivityResult with request code
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}; {@link #getActivityResult} reads it back.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_SHAPE = "CROP_IMAGE_EXTRA_SHAPE";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Starts building a crop of the image at the given uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result the crop activity returned, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESULT)) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT));
    }

    /** The options of one crop, sent to the crop activity. */
    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            if (guidelines != null) {
                this.guidelines = guidelines;
            }
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            if (cropShape != null) {
                this.cropShape = cropShape;
            }
            return this;
        }

        /** Opens the crop activity; its result goes to the activity's onActivityResult. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_SHAPE, cropShape.name());
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What the crop activity returned: the uri of the cropped image file. */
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

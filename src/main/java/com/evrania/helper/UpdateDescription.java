package com.evrania.helper;

import android.net.Uri;

/**
 * Told by the description dialog when the title and description of a photo or video were saved.
 */
public interface UpdateDescription {
    /**
     * uri is the edited file; isImage tells photo from video.
     */
    void onUpdateDescription(boolean isUpdate, String description, String title, Uri uri, boolean isImage);
}

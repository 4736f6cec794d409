package com.evrania.helper;

/**
 * Told when a photo or video of the media gallery has been deleted, so the gallery can reload.
 */
public interface RefreshMediaGallery {
    /**
     * Videos and photos have separate callbacks, so each list reloads alone.
     */
    void onDeleteVideo(boolean isDeleted);

    void onDeleteImage(boolean isDeleted);
}

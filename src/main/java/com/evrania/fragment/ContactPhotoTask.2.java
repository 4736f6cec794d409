package com.evrania.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evrania.MainActivity;
import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.vo.SynchData;

/**
 * Loads a client's photo thumbnail off the main thread and puts it into the row holder's contact
 * view.
 */
class ContactPhotoTask extends AsyncTaskEx<Void, Void, Bitmap> {
    final FragmentClientReview.ContactBaseAdapter adapter;
    final MainActivity activity;
    final SynchData.clientsData contact;
    final FragmentClientReview.ViewHolder holder;

    ContactPhotoTask(final FragmentClientReview.ContactBaseAdapter adapter, final MainActivity activity, final SynchData.clientsData contact,
                     final FragmentClientReview.ViewHolder holder) {
        this.adapter = adapter;
        this.activity = activity;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public Bitmap doInBackground(final Void... params) {
        // Skips loading if cancelled before starting, e.g. when its row was recycled.
        if (isCancelled()) {
            return null;
        }

        // Load the contact photo thumbnail.
        Bitmap bitmap = ContactImageUtil.loadContactPhotoThumbnail(activity, contact.getTimestamp(),
                adapter.CONTACT_PHOTO_IMAGE_SIZE);
        if (bitmap != null) {
            // Crop the bitmap to a square.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, adapter.CONTACT_PHOTO_IMAGE_SIZE,
                    adapter.CONTACT_PHOTO_IMAGE_SIZE);
            return bitmap;
        }
        return null;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            return;
        }
        // Cached under the same timestamp key used to load it.
        ImageCache.INSTANCE.addBitmapToCache(contact.getTimestamp(), bitmap);
        holder.friendProfileCircularContactView.setImageBitmap(bitmap);
    }

}

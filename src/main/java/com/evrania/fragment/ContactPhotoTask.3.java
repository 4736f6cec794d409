package com.evrania.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.vo.SynchData;

/**
 * Loads a contact's thumbnail off the main thread, keyed by the contact timestamp, and binds it to
 * the row holder.
 */
class ContactPhotoTask extends AsyncTaskEx<Void, Void, Bitmap> {
    final FragmentSeasonalClient2.ViewHolder holder;
    final FragmentSeasonalClient2.ContactBaseAdapter adapter;
    final SynchData.clientsData contact;
    final FragmentSeasonalClient2 fragment;

    ContactPhotoTask(FragmentSeasonalClient2 fragment, FragmentSeasonalClient2.ContactBaseAdapter adapter, SynchData.clientsData contact, FragmentSeasonalClient2.ViewHolder holder) {
        super();
        this.fragment = fragment;
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        // Skips the load when the row was recycled before the task started.
        if (isCancelled()) {
            return null;
        }
        Bitmap contactPhotoThumbnail = ContactImageUtil.loadContactPhotoThumbnail(fragment.mMainActivity, contact.getTimestamp(), adapter.CONTACT_PHOTO_IMAGE_SIZE);

        if (contactPhotoThumbnail != null) {
            return ThumbnailUtils.extractThumbnail(contactPhotoThumbnail, adapter.CONTACT_PHOTO_IMAGE_SIZE, adapter.CONTACT_PHOTO_IMAGE_SIZE);
        }
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // A missing photo leaves the row's letter avatar in place. A found one is cached under the
        // timestamp before it is shown.
        if (result == null) {
            return;
        }
        ImageCache.INSTANCE.addBitmapToCache(contact.getTimestamp(), result);
        holder.friendProfileCircularContactView.setImageBitmap(result);
    }
}

package com.evrania.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.vo.SynchData;

/**
 * Loads and crops a contact photo to the adapter's square size, then caches it and shows it in the
 * holder's avatar.
 */
class ContactPhotoTask extends AsyncTaskEx<Void, Void, Bitmap> {

    final FragmentAbsentClient.ContactBaseAdapter adapter;
    final SynchData.clientsData contact;
    final FragmentAbsentClient.ViewHolder holder;
    final FragmentAbsentClient fragment;

    ContactPhotoTask(FragmentAbsentClient fragment, FragmentAbsentClient.ContactBaseAdapter adapter, SynchData.clientsData contact,
                     FragmentAbsentClient.ViewHolder holder) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.contact = contact;
        this.holder = holder;
    }

    @Override
    public Bitmap doInBackground(Void... noParams) {
        if (isCancelled()) {
            return null;
        } else {
            // The contact's timestamp serves as the photo key, both here and for the cache entry.
            // A null load leaves the avatar unchanged.
            final Bitmap bitmap = ContactImageUtil.loadContactPhotoThumbnail(fragment.mMainActivity, contact.getTimestamp(), adapter.CONTACT_PHOTO_IMAGE_SIZE);
            if (bitmap == null) return null;
            return ThumbnailUtils.extractThumbnail(bitmap, adapter.CONTACT_PHOTO_IMAGE_SIZE, adapter.CONTACT_PHOTO_IMAGE_SIZE);
        }
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result == null) {
            return;
        } else {
            // Add the bitmap to a cache when it is created
            ImageCache.INSTANCE.addBitmapToCache(contact.getTimestamp(), result);
            holder.friendProfileCircularContactView.setImageBitmap(result);
        }
    }
}

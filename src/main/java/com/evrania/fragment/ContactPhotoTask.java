/*
 * Loads one contact's photo thumbnail off the main thread and shows it in a circular avatar. Each
 * of the three package-private constructors takes a host fragment or activity, its adapter and a
 * row holder. Each reduces them to a context, the adapter's photo size in pixels and the holder's
 * avatar view, and passes those to the private constructor. doInBackground loads the photo keyed
 * by the contact's timestamp and crops it to a square of that size. onPostExecute caches the
 * bitmap under the same timestamp and then sets it on the avatar, doing nothing when no bitmap
 * came back.
 */
package com.evrania.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evrania.MainActivity;
import com.evrania.com.salcon.view.CircularContactView;
import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.vo.SynchData;

class ContactPhotoTask extends AsyncTaskEx<Void, Void, Bitmap> {

    final Context context;
    final int size;
    final SynchData.clientsData contact;
    final CircularContactView avatar;

    ContactPhotoTask(FragmentAbsentClient fragment, FragmentAbsentClient.ContactBaseAdapter adapter, SynchData.clientsData contact,
                     FragmentAbsentClient.ViewHolder holder) {
        this(fragment.mMainActivity, adapter.CONTACT_PHOTO_IMAGE_SIZE, contact, holder.friendProfileCircularContactView);
    }

    ContactPhotoTask(final FragmentClientReview.ContactBaseAdapter adapter, final MainActivity activity, final SynchData.clientsData contact,
                     final FragmentClientReview.ViewHolder holder) {
        this(activity, adapter.CONTACT_PHOTO_IMAGE_SIZE, contact, holder.friendProfileCircularContactView);
    }

    ContactPhotoTask(FragmentSeasonalClient2 fragment, FragmentSeasonalClient2.ContactBaseAdapter adapter, SynchData.clientsData contact, FragmentSeasonalClient2.ViewHolder holder) {
        this(fragment.mMainActivity, adapter.CONTACT_PHOTO_IMAGE_SIZE, contact, holder.friendProfileCircularContactView);
    }

    private ContactPhotoTask(Context context, int size, SynchData.clientsData contact, CircularContactView avatar) {
        this.context = context;
        this.size = size;
        this.contact = contact;
        this.avatar = avatar;
    }

    @Override
    public Bitmap doInBackground(Void... noParams) {
        // A task cancelled before it runs skips the load and returns null, which onPostExecute
        // treats as nothing to show.
        if (isCancelled()) {
            return null;
        } else {
            final Bitmap bitmap = ContactImageUtil.loadContactPhotoThumbnail(context, contact.getTimestamp(), size);
            if (bitmap == null) return null;
            // extractThumbnail scales and centre-crops, so a 300x200 photo with size 96 becomes a
            // 96x96 image cut from its middle.
            return ThumbnailUtils.extractThumbnail(bitmap, size, size);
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
            avatar.setImageBitmap(result);
        }
    }
}

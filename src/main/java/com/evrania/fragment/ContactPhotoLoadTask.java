/*
 * Loads one contact's photo thumbnail off the UI thread, then shows it in that contact's list row.
 * doInBackground loads the bitmap by the contact's timestamp and crops it to the adapter's square
 * photo size. onPostExecute, which runs after it, caches the result under the same timestamp and
 * sets it on the holder's circular view.
 */
package com.evrania.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.evrania.MainActivity;
import com.evrania.helper.ContactImageUtil;
import com.evrania.helper.ImageCache;
import com.evrania.helper.async_task_thread_pool.AsyncTaskEx;
import com.evrania.vo.SynchData;

class ContactPhotoLoadTask extends AsyncTaskEx<Void, Void, Bitmap> {

	final SynchData.clientsData contact;

	final FragmentAbsentClient2.ContactBaseAdapter adapter;
	final FragmentAbsentClient2.ViewHolder holder;
	final MainActivity activity;
	
	ContactPhotoLoadTask(final FragmentAbsentClient2.ContactBaseAdapter adapter, final MainActivity activity, final SynchData.clientsData contact, final FragmentAbsentClient2.ViewHolder holder) {
		super();
		this.adapter = adapter;
		this.activity = activity;
		this.contact = contact;
		this.holder = holder;
	}

	@Override
	public Bitmap doInBackground(Void... params) {
		// A task cancelled before it starts returns at once, so no photo is loaded for a row that
		// has been recycled.
		if (isCancelled()) {
			return null;
		}
		final Bitmap photo = ContactImageUtil.loadContactPhotoThumbnail(activity, contact.getTimestamp(), adapter.CONTACT_PHOTO_IMAGE_SIZE);
		if (photo != null) {
			// extractThumbnail center-crops and scales to a square of CONTACT_PHOTO_IMAGE_SIZE on
			// each side, so any loaded image fits the circular view.
			return ThumbnailUtils.extractThumbnail(photo, adapter.CONTACT_PHOTO_IMAGE_SIZE, adapter.CONTACT_PHOTO_IMAGE_SIZE);
		}
		return null;
	}

	@Override
	public void onPostExecute(final Bitmap result) {
		super.onPostExecute(result);
		if (result == null) {
			return;
		}
		// Only non-null results reach the shared cache, and they are keyed by the same timestamp
		// used to load them.
		ImageCache.INSTANCE.addBitmapToCache(contact.getTimestamp(), result);
		holder.friendProfileCircularContactView.setImageBitmap(result);
	}
}

/*
 * Decodes in two passes. The first, with inJustDecodeBounds, reads only the image size; the second
 * decodes with a power-of-two sample size chosen from it. Each pass opens its own stream through
 * open, which picks the source from the key's form, and decode closes that stream. A missing
 * photo, an unknown size or any exception ends in null.
 */
package com.evrania.helper;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a contact's photo, scaled down near a given size. The key is a contact id, a content or
 * file URI, or a file path.
 */
public class ContactImageUtil {

    /** The photo decoded at no less than size pixels a side, or null when there is none. */
    public static Bitmap loadContactPhotoThumbnail(Context context, String key, int size) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, key, options);
            // No readable size means no stream or no image, so the full decode is skipped.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles while a further halving still leaves both sides at least size. A 1000x800
            // photo with size 150 stops at 4 (250x200), since 8 would give 125x100. A size of 0 or
            // less keeps the full image.
            while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return decode(context, key, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, String key, BitmapFactory.Options options) throws IOException {
        InputStream in = open(context, key);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Runs even when decoding throws, so each pass closes its stream.
            in.close();
        }
    }

    private static InputStream open(Context context, String key) throws IOException {
        // An all-digit key is read as a contact id; openContactPhotoInputStream returns null when
        // the contact has no photo.
        if (TextUtils.isDigitsOnly(key)) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(key));
            return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        }
        if (key.contains("://")) {
            return context.getContentResolver().openInputStream(Uri.parse(key));
        }
        return new FileInputStream(key);
    }
}

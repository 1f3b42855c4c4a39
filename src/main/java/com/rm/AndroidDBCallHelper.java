package com.rm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.rm.vo.ContactUIBean;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads contact details from Android's contacts provider.
 */
public class AndroidDBCallHelper {

	/**
	 * Returns the name and photo of the contact that owns the given number, or null when no
	 * contact matches or the provider gives no cursor.
	 */
	public static ContactUIBean getContactDisplayDetails(ContentResolver resolver, String phoneNo) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
		Cursor cursor = resolver.query(uri, new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		ContactUIBean bean = null;
		try {
			if (cursor.moveToFirst()) {
				long contactId = cursor.getLong(0);
				String name = cursor.getString(1);
				Bitmap photo = null;
				try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
						ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId))) {
					if (in != null) {
						photo = BitmapFactory.decodeStream(in);
					}
				} catch (IOException e) {
					// the contact is shown without its photo
				}
				bean = new ContactUIBean(name, photo);
			}
		} finally {
			cursor.close();
		}
		return bean;
	}
}

package com.rm.vo;

import android.graphics.Bitmap;

/**
 * A contact's name and photo as the lists show them. The photo may be null.
 */
public class ContactUIBean {

	private String contactName;
	private Bitmap contactPhoto;

	public ContactUIBean(String contactName, Bitmap contactPhoto) {
		this.contactName = contactName;
		this.contactPhoto = contactPhoto;
	}

	public String getContactName() {
		return contactName;
	}

	public Bitmap getContactPhoto() {
		return contactPhoto;
	}
}

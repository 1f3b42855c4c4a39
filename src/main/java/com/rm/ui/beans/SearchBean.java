/*
 * Carries the search criteria between screens as a Parcelable: call type, a from/to date range in
 * epoch milliseconds, a phone number and a limit. The Parcel constructor and writeToParcel must
 * read and write the same fields in the same order. CREATOR is the entry Android uses to rebuild
 * the bean from an intent extra or bundle.
 */
package com.rm.ui.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.rm.constants.CallType;

/**
 * Parcelable search criteria: call type, date range, phone number and row limit. Screens hand it
 * on to each other in intents and bundles.
 */
public class SearchBean implements Parcelable {

	/**
	 * Defaults to ALL, so a bean that is built with the no-arg constructor and never given a type
	 * still writes a valid type value.
	 */
	private CallType calltype = CallType.ALL;
	private long fromDate;
	private long toDate;
	private String phoneNo;
	private int limit;

	public SearchBean() {
	}

	/**
	 * Reads in writeToParcel's order: type value, fromDate, toDate, phoneNo, limit.
	 */
	public SearchBean(Parcel in) {
		// The round trip relies on CallType.getEnum mapping back each int that getValue produces.
		calltype = CallType.getEnum(in.readInt());
		fromDate = in.readLong();
		toDate = in.readLong();
		phoneNo = in.readString();
		limit = in.readInt();
	}

	public CallType getCalltype() {
		return calltype;
	}

	public void setCalltype(CallType calltype) {
		this.calltype = calltype;
	}

	public long getFromDate() {
		return fromDate;
	}

	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}

	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// calltype must be non-null here, since getValue is called on it. A field added to the
		// bean has to be written and read at the same position in both places.
		dest.writeInt(this.calltype.getValue());
		dest.writeLong(this.fromDate);
		dest.writeLong(this.toDate);
		dest.writeString(this.phoneNo);
		dest.writeInt(this.limit);
	}

	public static final Parcelable.Creator<SearchBean> CREATOR = new Parcelable.Creator<SearchBean>() {
		public SearchBean createFromParcel(Parcel in) {
			return new SearchBean(in);
		}

		public SearchBean[] newArray(int size) {
			return new SearchBean[size];
		}
	};
}

/*
 * Holds one call record or one per-type summary that moves between Android components as a
 * Parcelable: contact name, number, call type, latest call date, a running duration total, a call
 * count and a separate rounded total. The update, increment, decrement and decrease methods change
 * these totals in place, so a caller can fold many calls into one object. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, and compareTo ranks objects by
 * total duration alone.
 */
package com.rm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.rm.constants.CallType;

public class CallDurationVO implements Parcelable,Comparable<CallDurationVO> {
	
	private int id;
	private String name="";
	private String phno="";
	private CallType call_type;
	private long lastCallDate;
	private String callDateStr="";
	private int callDuration;
	private int callCounter;
	private int roundedCallDuration;
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
	 * one side only shifts every later value. The call type comes back from its int code through
	 * CallType.getEnum.
	 */
	public CallDurationVO(Parcel in){
		 id = in.readInt();
		 name = in.readString();
		 phno = in.readString();
		 call_type = CallType.getEnum(in.readInt());
		 lastCallDate = in.readLong();
		 callDateStr = in.readString();
		 callDuration = in.readInt();
		 callCounter = in.readInt();
		 roundedCallDuration = in.readInt();
	}
	
	/**
	 * Only the call type is set. The strings keep their empty defaults and all counters and dates
	 * start at 0, so the accumulating methods start from zero.
	 */
	public CallDurationVO(CallType callType) {
		this.call_type = callType;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhno() {
		return phno;
	}
	public void setPhno(String phno) {
		this.phno = phno;
	}
	
	public CallType getCall_type() {
		return call_type;
	}
	public void setCall_type(CallType call_type) {
		this.call_type = call_type;
	}
	public long getLastCallDate() {
		return lastCallDate;
	}
	public void setLastCallDate(long lastCallDate) {
		this.lastCallDate = lastCallDate;
	}
	public String getCallDateStr() {
		return callDateStr;
	}
	public void setCallDateStr(String callDateStr) {
		this.callDateStr = callDateStr;
	}
	
	public int getCallDuration() {
		return callDuration;
	}
	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public int getCallCounter() {
		return callCounter;
	}

	public void setCallCounter(int callCounter) {
		this.callCounter = callCounter;
	}

	/**
	 * Adds to the running total, e.g. 120 then 45 gives 165. decreaseDuration undoes it.
	 */
	public void updateDuration(int duration){
		this.callDuration = this.callDuration + duration;
	}
	public void updateRoundedDuration(int duration){
		this.roundedCallDuration = this.roundedCallDuration + duration;
	}
	public void incrementCallCounter(){
		this.callCounter=this.callCounter+1;
	}
	
	/**
	 * Has no lower bound: a counter of 0 becomes -1.
	 */
	public void decrementCallCounter(){
		this.callCounter=this.callCounter-1;
	}
	
	public void decreaseDuration(int duration){
		this.callDuration = this.callDuration - duration;
	}
	
	/**
	 * Keeps only the later date. With 5000 stored, 4000 is ignored and 6000 replaces it. An equal
	 * date changes nothing.
	 */
	public void updateLastCallDate(long callDate){
		if(this.lastCallDate < (callDate))
			this.lastCallDate =callDate;
	}

	public int getRoundedCallDuration() {
		return roundedCallDuration;
	}

	public void setRoundedCallDuration(int roundedCallDuration) {
		this.roundedCallDuration = roundedCallDuration;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.phno);
		// Needs a non-null call type. This int code is what CallType.getEnum turns back into the
		// enum.
		dest.writeInt(this.call_type.getValue());
		dest.writeLong(this.lastCallDate);
		dest.writeString(callDateStr);
		dest.writeInt(this.callDuration);
		dest.writeInt(this.callCounter);
		dest.writeInt(this.roundedCallDuration);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public CallDurationVO createFromParcel(Parcel in) {
			return new CallDurationVO(in);
		}

		public CallDurationVO[] newArray(int size) {
			return new CallDurationVO[size];
		}
	};

	/**
	 * Orders ascending by callDuration only, e.g. 30 against 90 gives -1. Equal durations compare
	 * as 0 whatever the other fields hold.
	 */
	public int compareTo(CallDurationVO another) {
		return (this.getCallDuration()>another.getCallDuration()?1:(this.getCallDuration()==another.getCallDuration()?0:-1));
	}

}

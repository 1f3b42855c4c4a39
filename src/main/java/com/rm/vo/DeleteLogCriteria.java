/*
 * Holds the choices for a call-log deletion: a DeleteTypeEnum, a CallType, and a from/to range
 * kept as two longs.
 */
package com.rm.vo;

import com.rm.constants.CallType;
import com.rm.constants.DeleteTypeEnum;

public class DeleteLogCriteria {

	private long frmDate;
	private long toDate;
	/**
	 * These two fields are package-private, so classes in com.rm.vo can read them without the
	 * getters.
	 */
	DeleteTypeEnum deleteTypeEnum;
	CallType callType;

	public DeleteLogCriteria() {
	}

	/**
	 * Leaves frmDate and toDate at 0 until setFrmDate and setToDate are called.
	 */
	public DeleteLogCriteria(DeleteTypeEnum deleteTypeEnum, CallType callType) {
		this.deleteTypeEnum = deleteTypeEnum;
		this.callType = callType;
	}

	public DeleteTypeEnum getDeleteTypeEnum() {
		return deleteTypeEnum;
	}

	public void setDeleteTypeEnum(DeleteTypeEnum deleteTypeEnum) {
		this.deleteTypeEnum = deleteTypeEnum;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public long getFrmDate() {
		return frmDate;
	}

	public void setFrmDate(long frmDate) {
		this.frmDate = frmDate;
	}

	public long getToDate() {
		return toDate;
	}

	public void setToDate(long toDate) {
		this.toDate = toDate;
	}
}

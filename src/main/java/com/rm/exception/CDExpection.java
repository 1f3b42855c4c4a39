/*
 * Checked exception that keeps the exception it wraps plus an integer message key that callers can
 * read or replace.
 */
package com.rm.exception;

public class CDExpection extends Exception {

	private static final long serialVersionUID = 1921255755267081149L;
	
	private int messageKey;
	
	public CDExpection(Exception ex,int messageKey){
		super(ex);
		this.messageKey=messageKey;
	}

	public int getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(int messageKey) {
		this.messageKey = messageKey;
	}
}

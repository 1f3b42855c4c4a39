package com.rm.vo;

/**
 * A value shown in a list: its text and its id.
 */
public abstract class BaseVO {

	public abstract String getDisplayText();

	public abstract int getId();
}

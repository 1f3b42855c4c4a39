/*
 * Display item with a title, extra text and an int resource id, shown through BaseVO's
 * getDisplayText and getId.
 */
package com.rm.vo;

public class GenericDisplayBean extends BaseVO {

	private String title;

	private String additionalInfo;

	private int reourceId;

	public GenericDisplayBean() {
	}

	public GenericDisplayBean(String title, String additionalInfo, int reourceId) {
		this.title = title;
		this.additionalInfo = additionalInfo;
		this.reourceId = reourceId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public int getReourceId() {
		return reourceId;
	}

	public void setReourceId(int reourceId) {
		this.reourceId = reourceId;
	}

	/**
	 * The title serves as the display text, so a null title shows as null.
	 */
	@Override
	public String getDisplayText() {
		return title;
	}

	/**
	 * Every instance reports id 0, so ids cannot tell beans apart.
	 */
	@Override
	public int getId() {
		return 0;
	}

}

/*
 * Holds one file chooser entry: its display name, its path and whether it is a file.
 * FileChooserListAdapter shows the name and uses the file icon only when the chooser is in file
 * mode and isFile is true.
 */
package com.rm.vo;

/**
 * A folder or file offered by the file chooser.
 */
public class FileVO {

	private String displayName;
	private String filePath;
	private boolean selected;
	private boolean file;

	public FileVO() {
	}

	public FileVO(String displayName, String filePath) {
		this.displayName = displayName;
		this.filePath = filePath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}
}

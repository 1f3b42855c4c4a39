/*
 * Lists the direct children of one directory as FileVO entries, filtered by a hidden-directory
 * rule and an extension list. It sorts directories before files, and each group by locale
 * collation of the name. The overloads fill in defaults for the five-argument method; the
 * two-argument form lists only directories, unselected.
 */
package com.rm.util;

import com.rm.vo.FileVO;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {
	public final static String DATE_FORMAT_SLASH = "MM/dd/yyyy h:mm:ssaa";

	public static List<FileVO> loadDirectorySturcture(String fileName,
			boolean includeHidden) {
		return loadDirectorySturcture(fileName, false, includeHidden, false,
				null);
	}

	public static List<FileVO> loadDirectorySturcture(String fileName,
			boolean includeHidden, boolean includeFiles, List<String> filters) {
		return loadDirectorySturcture(fileName, false, includeHidden,
				includeFiles, filters);
	}

	public static List<FileVO> loadDirectorySturcture(String fileName,
			boolean setSelected, final boolean includeHidden,
			final boolean includeFiles, final List<String> filters) {
		List<FileVO> list = new ArrayList<FileVO>();

		// The dot rule applies only to directories. Files pass only when includeFiles is set and,
		// if filters is non-null, their extension is in it. The match is case-sensitive, so
		// filters ["mp3"] rejects song.MP3.
		FilenameFilter fnf = new FilenameFilter() {
			public boolean accept(File dir, String filename) {

				boolean retVal = false;
				File file = new File(dir.getAbsolutePath(), filename);
				if (file.isDirectory()) {
					if (!includeHidden) {
						if (!filename.startsWith(".")) {
							retVal = true;
						}
					} else {
						retVal = true;
					}
				} else if (includeFiles && filters != null) {
					String ext = getExtension(filename);
					if (filters.contains(ext)) {
						retVal = true;
					}
				} else if (includeFiles) {
					retVal = true;
				}
				return retVal;
			}

		};

		File file = new File(fileName);
		// A path that is not a directory, or whose listing returns null, yields an empty list.
		if (file.isDirectory()) {
			File[] files = file.listFiles(fnf);
			if (files != null) {
				for (File fl : files) {
					FileVO vo = new FileVO();
					vo.setDisplayName(fl.getName());
					vo.setFilePath(fl.getPath());
					vo.setSelected(setSelected);
					if (fl.isDirectory()) {
						vo.setFile(false);
					} else if (fl.isFile() && includeFiles) {
						vo.setFile(true);
					}
					list.add(vo);
				}
			}
		}
		// sorting: directories first, then by display name
		Collections.sort(list, new Comparator<FileVO>() {
			public int compare(FileVO lhs, FileVO rhs) {
				int compare = 0;
				if (lhs.isFile() && rhs.isFile()
						|| (!lhs.isFile() && !rhs.isFile())) {
					// The default-locale Collator puts "apple" before "Banana", unlike plain
					// String ordering.
					Collator col = Collator.getInstance();
					compare = col.compare(lhs.getDisplayName(),
							rhs.getDisplayName());
				} else if (!lhs.isFile() && rhs.isFile()) {
					compare = -1;
				} else if (lhs.isFile() && !rhs.isFile()) {
					compare = 1;
				}

				return compare;
			}

		});
		return list;
	}

	/**
	 * Returns the text after the last dot. With no dot, lastIndexOf gives -1, so "README" comes
	 * back whole; "a.tar.gz" gives "gz".
	 */
	public static String getExtension(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		return ext;
	}
}

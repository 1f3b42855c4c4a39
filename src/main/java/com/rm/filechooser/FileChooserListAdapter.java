package com.rm.filechooser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.R;
import com.rm.vo.FileVO;

import java.util.List;

/**
 * Lists the folders, and in file mode the files, of the chooser's current folder with
 * file_chooser_row.
 */
public class FileChooserListAdapter extends BaseAdapter {

	private List<FileVO> list;
	private LayoutInflater mInflater;
	private Config config = new Config(false);

	public FileChooserListAdapter(Activity activity, List<FileVO> list) {
		this.list = list;
		this.mInflater = LayoutInflater.from(activity);
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public void setAndRefreshList(List<FileVO> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_chooser_row, null);
		}
		FileVO vo = list.get(position);
		((TextView) convertView.findViewById(R.id.txtFileNameFC)).setText(vo.getDisplayName());
		// Only file mode lists files, so only there a row can get the file icon.
		boolean showAsFile = config.fileMode && vo.isFile();
		((ImageView) convertView.findViewById(R.id.imgFileTypeFC))
				.setImageResource(showAsFile ? R.drawable.ic_file : R.drawable.ic_folder);
		return convertView;
	}

	/**
	 * fileMode is true when the chooser picks a file rather than a folder.
	 */
	public static class Config {
		private boolean fileMode;

		public Config(boolean fileMode) {
			this.fileMode = fileMode;
		}
	}
}

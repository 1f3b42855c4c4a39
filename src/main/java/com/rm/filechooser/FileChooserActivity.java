/*
 * Lets the user walk a directory tree and returns the chosen path to the launching activity.
 * onCreate reads the mode, start path and filters from the Intent extras, then lists that
 * directory through FileUtil.loadDirectorySturcture into a FileChooserListAdapter. A tap pushes
 * the current path onto a stack, then either returns a tapped file at once or reloads the list for
 * a tapped directory. Up and Back climb to parent directories until they reach the sd card root,
 * then pop the stack. filePath holds the current path, which serves as both the title and the
 * value returned on select.
 */
package com.rm.filechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rm.AppContext;
import com.rm.R;
import com.rm.constants.Constants;
import com.rm.util.FileUtil;
import com.rm.vo.FileVO;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class FileChooserActivity extends SherlockActivity {

	private boolean isFolderChooser = true;
	private String filePath;
	private String topMostDirPath = "/sdcard";
	private Stack<FileVO> stack = new Stack<FileVO>();
	private ListView listFolder = null;
	private boolean includeHidden = false;
	private List<String> filters = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String chooser = bundle.getString(Constants.FILE_CHOOSER_FOLDER);
			// Folder mode is chosen only when the extra stored under FILE_CHOOSER_FOLDER equals
			// that same key string. Any other value, or a missing one, selects file mode. Without
			// any extras, folder mode stays on and filePath stays null.
			if(Constants.FILE_CHOOSER_FOLDER.equals(chooser)){
				this.isFolderChooser=true;
			}else{
				this.isFolderChooser=false;
			}
			this.filePath = bundle.getString(Constants.FILE_CHOOSER_PATH);
			this.filters=bundle.getStringArrayList(Constants.FILE_CHOOSER_FILTERS);
		}
		// Replaces the /sdcard default, so Up and Back stop climbing at whatever path AppContext
		// reports.
		this.topMostDirPath=AppContext.getSdCardLocation();
		listFolder = (ListView) findViewById(R.id.listViewFChooser);
		this.setTitle(filePath);
		List<FileVO> list = FileUtil.loadDirectorySturcture(this.filePath,includeHidden,!isFolderChooser,filters);
		// The same flag, true in file mode, goes to both the loader and the adapter's Config.
		// refreshAndLoad repeats both calls.
		listFolder.setAdapter(new FileChooserListAdapter(this, list));
		((FileChooserListAdapter) listFolder.getAdapter()).setConfig(new FileChooserListAdapter.Config(!isFolderChooser));
		listFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The current path is pushed before moving, even when a file is tapped, so the
				// stack grows by one on every tap.
				stack.push(new FileVO(FileChooserActivity.this.filePath, FileChooserActivity.this.filePath));
				FileVO fvo = (FileVO) listFolder.getItemAtPosition(position);
				// Updated before branching so that doSelectFileAction returns the tapped file's
				// own path.
				FileChooserActivity.this.filePath = fvo.getFilePath();
				if(fvo.isFile()){
					doSelectFileAction();
				}else{
					refreshAndLoad(fvo);
				}
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.menu_file_chooser, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
		case R.id.menuUpFC:
			// Same climb-then-pop logic as onBackPressed.
			if (!topMostDirPath.equals(filePath)) {
				String path = extractUpDirectoryPath(this.filePath);
				refreshAndLoad(new FileVO(path, path));
			}else{
				if(!stack.isEmpty()){
					refreshAndLoad(stack.pop());
				}
			}
			break;
		case R.id.menuSelectFC:
			doSelectFileAction();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void doSelectFileAction() {
		Intent data = new Intent();
		data.putExtra(Constants.FILE_CHOOSER_RESPONSE_PATH, this.filePath);
		// When this activity runs inside a parent, the result goes to the parent instead.
		if (this.getParent() == null) {
			this.setResult(Activity.RESULT_OK, data);
		} else {
			this.getParent().setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	/**
	 * Uses File.getParent and falls back to topMostDirPath when there is no parent. For example,
	 * /sdcard/Music gives /sdcard, and a bare name such as Music gives topMostDirPath.
	 */
	private String extractUpDirectoryPath(String filePath) {
		String retVal = topMostDirPath;
		String parent=new File(filePath).getParent();
		if(parent!=null)
			retVal = parent;
		return retVal;
	}

	private void refreshAndLoad(FileVO vo) {
		List<FileVO> list = FileUtil.loadDirectorySturcture(vo.getFilePath(),includeHidden,!isFolderChooser,filters);
		((FileChooserListAdapter) listFolder.getAdapter()).setConfig(new FileChooserListAdapter.Config(!isFolderChooser));
		((FileChooserListAdapter) listFolder.getAdapter()).setAndRefreshList(list);
		// filePath and the title change only after the new listing is in the adapter.
		this.filePath = vo.getFilePath();
		this.setTitle(this.filePath);
	}

	@Override
	public void onBackPressed() {
		// Never calls super, so Back never closes the activity. Below the top directory it climbs
		// one level, at the top it returns to the last path pushed by a tap, and with an empty
		// stack it does nothing.
		if (!topMostDirPath.equals(this.filePath)) {
			String path = extractUpDirectoryPath(this.filePath);
			refreshAndLoad(new FileVO(path, path));
		} else {
			if (!stack.isEmpty()) {
				refreshAndLoad(stack.pop());
			}
		}
	}
}

package com.rm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.constants.CallType;
import com.rm.constants.Constants;
import com.rm.constants.DisplayTypeEnum;
import com.rm.constants.SortTypeEnum;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;
import com.rm.ui.beans.SearchBean;
import com.rm.ui.listAdapter.CallLogDetailListAdapter;
import com.rm.util.DateUtil;
import com.rm.util.ListSortComparator;
import com.rm.vo.ContactUIBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallHistoryDetailActivity extends SherlockActivity {

	//Tag ids for the tabs 
	private static final String TAG_TAB_BILLABLE = "billableLogs";
	/**
	 * These tags must match the values compared in showTabContents, refreshListView and deleteLog.
	 */
	private static final String TAG_TAB_ACTUAL = "detailLogs";

	public static final String DELETE_OPERATED = "DELETE_OPERATED";

	/** Informs the criteria for searching call logs. */
	private SearchBean searchBean = null;

	/** Holds the complete list of call logs for contact */
	private List<CallDurationVO> detailLogs;
	
	/** Holds the list of call logs for contact, as per billable minutes */
	private List<CallDurationVO> billableLogs;

	/** View resources */
	private ListView listViewActual = null;
	private ListView listViewBillable = null;
	private TabHost tabHost;

	private long totalDuration = 0;
	private long totalBillableDuration = 0;
	private int totalCalls = 0;

	/** The selected tab */
	private String selectedTab = TAG_TAB_ACTUAL;

	/** specifies whether a  call to DB (i.e. to AppPersistenceManager) required to load call logs for respective tab. 
	 * Needed after a delete on the other tab.
	 */
	private boolean isLoadActualReq = false;
	private boolean isLoadBillableReq = false;

	//Ad support
	private AdView adView;

	private DisplayTypeEnum displayType = DisplayTypeEnum.GRP_BY_CONTACT; //Default is group by contact name.
	
	private ContactUIBean contactBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_details);

		//Enabling back button in action app bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Expects SEARCH_BEAN_PARAM and INTENT_EXTRA_DISPLAYTYPE extras. A missing display type
		// reads as 0 from getInt.
		final Bundle b = getIntent().getExtras();

		searchBean = b.getParcelable(Constants.SEARCH_BEAN_PARAM);
		displayType = DisplayTypeEnum.getEnum(b.getInt(Constants.INTENT_EXTRA_DISPLAYTYPE));

		listViewActual = ((ListView) findViewById(R.id.listViewActualHD));
		listViewBillable = ((ListView) findViewById(R.id.listViewBillableHD));

		if(searchBean != null){
			detailLogs = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLog(searchBean);
			setSummary(false);
		}

		if (detailLogs != null){
			if(DisplayTypeEnum.GRP_BY_CONTACT == displayType){
				contactBean = AppContext.getContactDisplayBean(searchBean.getPhoneNo());
				setSummary(false);
				if(contactBean != null){
					if(contactBean.getContactPhoto() != null){
						//Setting Contact image in title
						getSupportActionBar().setIcon(new BitmapDrawable(getResources(), contactBean.getContactPhoto()));
					}

					setTitle(contactBean.getContactName());
				} else{
					setTitle(searchBean.getPhoneNo());
				}
			} else {
				// When grouped by date, the title is the search's start date rather than a
				// contact.
				setTitle(DateUtil.getFormattedDateStr(searchBean.getFromDate(), DateUtil.DATE_FORMAT_ONLY_DATE));
			}

			listViewActual.setAdapter(new CallLogDetailListAdapter(this, detailLogs));
			((CallLogDetailListAdapter)listViewActual.getAdapter()).setConfig(new CallLogDetailListAdapter.Config(displayType));
			registerForContextMenu(listViewActual);

			// Starts empty. The billable list is filled on the first switch to its tab.
			listViewBillable.setAdapter(new CallLogDetailListAdapter(this,new ArrayList<CallDurationVO>()));
			((CallLogDetailListAdapter)listViewBillable.getAdapter()).setConfig(new CallLogDetailListAdapter.Config(displayType));
			registerForContextMenu(listViewBillable);
		}

		initTabView();
		
		/** If type is 'Missed', then the 'billable' tab is hidden. */ 
		if(CallType.MISSED == searchBean.getCalltype()){
			// Index 1 is the billable tab, because initTabView adds it second.
			tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
		}

		//Handle Ad-view 
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Initialize list and set tab selection listener.
	 */
	private void initTabView() {
		tabHost = (TabHost) findViewById(R.id.tabHostHD);
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec(TAG_TAB_ACTUAL).setIndicator(getString(R.string.tab_actual_log)).setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				return listViewActual;
			}
		}));
		tabHost.addTab(tabHost.newTabSpec(TAG_TAB_BILLABLE).setIndicator(getString(R.string.tab_billable_log)).setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String arg0) {
				return listViewBillable;
			}
		}));

		//Default selection.
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tab) {
				showTabContents(tab);
				// selectedTab is updated only after the contents are shown. While showTabContents
				// runs, selectedTab still holds the previous tab.
				selectedTab = tab;
			}
		});

	}

	private void showTabContents(String tabTag) {
		if (TAG_TAB_ACTUAL.equals(tabTag)) {

			// Refetched only after a delete on the billable tab. Otherwise the in-memory list,
			// including any sort order, is kept.
			if(isLoadActualReq){
				detailLogs = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLog(searchBean);
				isLoadActualReq = false;
			}

			setSummary(false);

			((CallLogDetailListAdapter)listViewActual.getAdapter()).setAndRefreshList(detailLogs);
			
		} else if (TAG_TAB_BILLABLE.equals(tabTag)) {
			// The billable list is built the first time its tab is shown, and rebuilt after a
			// delete on the actual tab.
			if(billableLogs == null || isLoadBillableReq){
				prepareListForBillables();
				isLoadBillableReq = false;
			}

			setSummary(true);
			((CallLogDetailListAdapter)listViewBillable.getAdapter()).setAndRefreshList(billableLogs);
		}

	}

	/**
	 * Gets the detail logs and sets the duration as per billable minutes.
	 */
	private void prepareListForBillables(){
		//Fetched afresh so that the detail logs do not get impacted 
		billableLogs = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLog(searchBean);
		for(CallDurationVO vo : billableLogs){
			// Overwrites each entry's duration in place with the rounded value, cast to int. These
			// objects belong only to billableLogs, so detailLogs keep the raw durations.
			vo.setCallDuration((int) DateUtil.getRoundedMinutes(vo.getCallDuration()));
		}
	}


	/**
	 * Called on delete operation.
	 */
	private void refreshListView(){
		//Find out the selected tab
		if(TAG_TAB_ACTUAL.equals(selectedTab)){

			((CallLogDetailListAdapter)listViewActual.getAdapter()).setAndRefreshList(detailLogs);
		} else {
			((CallLogDetailListAdapter)listViewBillable.getAdapter()).setAndRefreshList(billableLogs);	
		}
	}

	/**
	 * Sets the summary of the actual or the billable call logs.
	 */
	private void setSummary(boolean isBillable){
		totalDuration = 0l;
		totalBillableDuration = 0l;

		// The call count comes from the list of the tab shown.
		totalCalls = isBillable ? billableLogs.size() : detailLogs.size();
		//Calculate total duration
		String str_duration;
		if(isBillable){
			for (CallDurationVO vo : billableLogs) {
				totalBillableDuration = totalBillableDuration + vo.getCallDuration();
			}
			str_duration = DateUtil.getFormattedDuration(totalBillableDuration, DateUtil.DURATION_FORMAT_COLON);

		} else {
			for (CallDurationVO vo : detailLogs) {
				totalDuration = totalDuration + vo.getCallDuration();
			}
			str_duration = DateUtil.getFormattedDuration(totalDuration, DateUtil.DURATION_FORMAT_COLON);

		}

		// For missed calls the duration views are hidden, but their text is still set below.
		if(CallType.MISSED == searchBean.getCalltype()){
			((TextView)findViewById(R.id.txtTotalDurationHD)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.lblTotalDurationLabelHD)).setVisibility(View.GONE);
		}
	
		//Setting text into views
		((TextView)findViewById(R.id.txtTotalDurationHD)).setText(str_duration);
		((TextView)findViewById(R.id.txtTotalCallsHD)).setText(Integer.toString(totalCalls));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate menu resources
		getSupportMenuInflater().inflate(R.menu.menu_search_results, menu);
		//Hides the second item of this menu
		MenuItem item1 = menu.getItem(1);
		item1.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		case R.id.menuHome:
			//Push current activity to stack
			AppContext.getActivitiesPushed().push(this);

			Intent intent = new Intent();
			intent.setClass(CallHistoryDetailActivity.this,CalldurationSummaryActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.menuSort:
			showSortOptions();
			break;
		}

		return true;
	}

	AlertDialog alertSortOptions=null;
	CharSequence[] items=null;
	int[] sortValues = null;

	/**
	 * Lists the options for sorting the list of call logs.
	 */
	private void showSortOptions(){

		if(DisplayTypeEnum.GRP_BY_CONTACT == displayType){ //Return the sort options 
			items = getResources().getStringArray(R.array.array_sort_options_hd);
			// Maps each dialog position to a SortTypeEnum code. For example, position 0 gives code
			// 2 in the contact view and code 0 in the date view. The order and length must match
			// the string array chosen above.
			sortValues = new int[]{2,3,4,5};
		} else {
			items = getResources().getStringArray(R.array.array_sort_options_hd_date);
			sortValues = new int[]{0,1,4,5};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sort_option_title));
		// -1 leaves no option preselected, so any choice, including the first, fires onClick.
		builder.setSingleChoiceItems(items,-1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				sortAndRefreshList(SortTypeEnum.getEnum(sortValues[item]));
				// The dialog has no buttons, so it is closed here once a sort is chosen.
				alertSortOptions.dismiss();
			}
		});
		alertSortOptions = builder.create();
		alertSortOptions.show();
	}

	/**
	 * Sorts by the sortType and refreshes the list.
	 */
	private void sortAndRefreshList(SortTypeEnum sortType) {
		if(TAG_TAB_ACTUAL.equals(selectedTab)){
			//Pass the sort type to ListSortComparator
			Collections.sort(detailLogs, new ListSortComparator(sortType));
			((CallLogDetailListAdapter)listViewActual.getAdapter()).setAndRefreshList(detailLogs);
		} else {
			Collections.sort(billableLogs, new ListSortComparator(sortType));
			((CallLogDetailListAdapter)listViewBillable.getAdapter()).setAndRefreshList(billableLogs);	
		}

	}

	/**
	 * ContextMenu to delete individual call logs. Currently allows the deletion of call logs.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId()==R.id.listViewActualHD) {
			menu.setHeaderTitle("Options:");
			String[] menuItems = getResources().getStringArray(R.array.call_cntx_delete);
			for (int i = 0; i<menuItems.length; i++) {
				// Item ids equal array indexes, so onContextItemSelected relies on delete being
				// the first entry of call_cntx_delete.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
		if (v.getId()==R.id.listViewBillableHD) {
			menu.setHeaderTitle("Options:");
			String[] menuItems = getResources().getStringArray(R.array.call_cntx_delete);
			for (int i = 0; i<menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItem = item.getItemId();
		CallDurationVO cdVO = null; 

		//Figure out actual list reference before going in switch
		if(TAG_TAB_ACTUAL.equals(selectedTab)){
			// Takes the item from the list of the selected tab, so the long-pressed list is
			// assumed to be the visible one.
			cdVO = (CallDurationVO)listViewActual.getItemAtPosition(info.position);
		} else {
			cdVO = (CallDurationVO)listViewBillable.getItemAtPosition(info.position);
		}

		switch (menuItem) {

		// Id 0 is the first entry of call_cntx_delete, as added in onCreateContextMenu.
		case 0: //Deletes the record from database.
			deleteLog(cdVO);
			
			break;

		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Deletes the call log from database and refreshes the list on view.
	 * @param cdVO - The call log to be deleted.
	 */
	private void deleteLog(CallDurationVO cdVO){
		
		//Remove from database. A billable row holds the rounded duration, so the summary is
		//lowered by the stored call's own duration.
		CallDurationVO stored = cdVO;
		if(!TAG_TAB_ACTUAL.equals(selectedTab)){
			for(CallDurationVO vo : AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLog(searchBean)){
				if(vo.getId() == cdVO.getId()){
					stored = vo;
				}
			}
		}
		AppPersistenceManager.getInstance(getApplicationContext()).deleteCallLog(stored);
		
		//Remove from list
		if(TAG_TAB_ACTUAL.equals(selectedTab)){
			// Only the visible list loses the entry. The other tab refetches from the database the
			// next time it is shown.
			detailLogs.remove(cdVO);
			
			//Mark other list for reload
			setSummary(false);
			isLoadBillableReq = true;
		} else {
			billableLogs.remove(cdVO);
			
			//Mark other list for reload
			setSummary(true);
			isLoadActualReq = true;
		}
		
		//Refresh list view adapter
		refreshListView();
		
		
		//Inform the calling screen that a delete was performed
		Intent data = new Intent();
		data.putExtra(DELETE_OPERATED, true);
		
		// When this screen is hosted inside a parent activity, the result must go to the parent,
		// or the calling screen never receives it.
		if(getParent() == null){
		setResult(Activity.RESULT_OK, data);
		}else{
			getParent().setResult(Activity.RESULT_OK, data);
		}

		// Static flag that the summary screen reads to decide whether to reload.
		AppContext.isReloadSummaryNeeded = true; //Set this to TRUE, so the summary gets reloaded.

	}


}

/*
 * Shows a ranked list of callers passed in by the launching intent or restored from saved state,
 * fills in contact names, totals durations and call counts, and lets the user open one number's
 * history, call it, or add it to contacts. onCreate reads the list, search bean and filter type,
 * and prepareListForDisplay must run before setSummary because it resolves names through the
 * shared phone-number cache in AppContext and computes the totals that setSummary shows. Row taps
 * copy the tapped number into the shared searchBean and open CallHistoryDetailActivity.
 * Context-menu actions report back through onActivityResult, which either goes home or rebuilds
 * the list after a contact insert. onSaveInstanceState writes the list, bean and filter type under
 * the same keys onCreate reads, so a recreated activity rebuilds the same screen.
 */
package com.rm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rm.constants.CallType;
import com.rm.constants.Constants;
import com.rm.constants.TopHistoryFilterType;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.ui.listAdapter.SearchResultListAdapter;
import com.rm.util.DateUtil;
import com.rm.vo.ContactUIBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity will be used to display summary outgoing and incoming calls of top callers.
 * There are 4 types of time duration view can be achieved
 * 1. This week
 * 2. This month
 * 3. This year
 * 4. All time
 * User can get the same details for MISSED calls as well.
 * 
 * This class has mechanism to redirect from this screen to screen where user can see time wise call details
 * for a particular call
 * In particular this class provides feature to see the details of persons with whom user has been talked most
 * These details include details of un-named person as well, through which quick search can be done.
 */
public class Top10CallerActivity extends SherlockActivity {

	/**
	 * These request codes let onActivityResult tell a finished call apart from a finished contact
	 * insert.
	 */
	private static final int REQUEST_CALL_CONTACT = 123456789;
	private static final int REQUEST_ADD_CONTACT = 123456790;
	private AdView adView ; 
    private ListView lvTop10;
    private List<CallDurationVO> results;
    /**
     * These defaults are replaced in onCreate; filterType picks the screen title and whether the
     * header shows a start date.
     */
    TopHistoryFilterType filterType = TopHistoryFilterType.ALL;
	private CallType historyType = CallType.ALL;
	/**
	 * The totals are reset and recomputed by every prepareListForDisplay pass and only read by
	 * setSummary.
	 */
	private long totalDuration=0;
	private int totalCalls=0;
	/**
	 * The bean carries call type and date range; it is changed in place on each row tap and handed
	 * on to the detail screen.
	 */
	private SearchBean searchBean = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_ten);
        
        setTitle(R.string.title_top10);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh launch reads the intent extras, and a recreation reads the bundle from
        // onSaveInstanceState. Both branches need the search bean present, because its call type
        // is read at once.
        if(savedInstanceState == null)
        {
        	Bundle b = getIntent().getExtras();
        	results = b.getParcelableArrayList(Constants.CALL_LOG_LIST);
        	searchBean = b.getParcelable(Constants.SEARCH_BEAN_PARAM);
        	historyType = searchBean.getCalltype();
        	filterType = TopHistoryFilterType.getEnum(b.getInt(Constants.TOP_10_FILTER_TYPE));
        }
        else
        {
        	results = savedInstanceState.getParcelableArrayList(Constants.CALL_LOG_LIST);
        	searchBean = savedInstanceState.getParcelable(Constants.SEARCH_BEAN_PARAM);
        	historyType = searchBean.getCalltype();
        	filterType = TopHistoryFilterType.getEnum(savedInstanceState.getInt(Constants.TOP_10_FILTER_TYPE));
        }
        // Names and totals are filled in here, before setSummary displays the totals and before
        // the adapter is built over the same list.
        prepareListForDisplay(results);
        setSummary();
        lvTop10 = (ListView)findViewById(R.id.listViewTop10);
        lvTop10.setAdapter(new SearchResultListAdapter(this, results));
        registerForContextMenu(lvTop10);


        lvTop10.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            	Object o = lvTop10.getItemAtPosition(position);
                CallDurationVO fullObject = (CallDurationVO)o;
                // The phone number stays in the shared bean after the detail screen opens, so it
                // is also kept by onSaveInstanceState.
                searchBean.setPhoneNo(fullObject.getPhno());
                Intent intent = new Intent();
                intent.setClass(Top10CallerActivity.this, CallHistoryDetailActivity.class);
                intent.putExtra(Constants.SEARCH_BEAN_PARAM,searchBean);
                startActivity(intent);
            }
        });
        
        // Initiate a generic request to load it with an ad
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
    
    private void setSummary(){
    	
    	// The header reads " (from - to)", but for the ALL filter the start date is left out,
    	// giving " ( - to)".
    	String title = " (";
    	if(TopHistoryFilterType.ALL != filterType){
    		title+= DateUtil.getFormattedDateStr(searchBean.getFromDate(),DateUtil.DATE_FORMAT_SLASH_ONLY_DATE);
    	}
    	
    	title+=" - "+DateUtil.getFormattedDateStr(searchBean.getToDate(),DateUtil.DATE_FORMAT_SLASH_ONLY_DATE)+")";
    	
    	TextView txtTop10TitleDuration = (TextView)findViewById(R.id.txtTop10TitleDuration);
    	txtTop10TitleDuration.setText(title);

    	switch (filterType) {
    	case MONTH:
    		setTitle(R.string.title_month_top_ten);
    		break;
    	case WEEK:
    		setTitle(R.string.title_week_top_ten);
    		break;
    	case YEAR:
    		setTitle(R.string.title_year_top_ten);
    		break;
    	case ALL:
    		setTitle(R.string.title_all_time_top10);
    		break;
    	default:
    		setTitle(R.string.title_top10);
    		break;
    	}
    
		// The action bar icon follows the call type, and ALL or any other type falls back to the
		// launcher icon.
		switch (historyType) 
		{
		case INCOMING:
			getSupportActionBar().setIcon(R.drawable.sym_call_incoming);
			break;
		case OUTGOING:
			getSupportActionBar().setIcon(R.drawable.sym_call_outgoing);
			break;
		case MISSED:
			getSupportActionBar().setIcon(R.drawable.sym_call_missed);
			break;
		default:
			getSupportActionBar().setIcon(R.drawable.ic_launcher);
			break;
		}
		String str_total = DateUtil.getFormattedDuration(totalDuration,DateUtil.DURATION_FORMAT_COLON);

		TextView txtDuration= (TextView)findViewById(R.id.lblTotalDurationSR);
		txtDuration.setText(str_total);
		
		TextView txtTotalCalls= (TextView)findViewById(R.id.lblTotalCallsSR);
		txtTotalCalls.setText(Integer.toString(totalCalls));
		
		// For missed calls only the call count is shown, and both the duration label and its value
		// are hidden.
		if(CallType.MISSED == historyType ){
			((TextView)findViewById(R.id.lblTotalDurationSR)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.lblTotalDurationDisplaySR)).setVisibility(View.GONE);
		}
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);
    	// The cast holds because results is only ever assigned from getParcelableArrayList, which
    	// returns an ArrayList.
    	outState.putParcelableArrayList(Constants.CALL_LOG_LIST, (ArrayList<? extends Parcelable>) results);
    	outState.putParcelable(Constants.SEARCH_BEAN_PARAM, searchBean);
    	// The filter type is stored as its int value and mapped back with
    	// TopHistoryFilterType.getEnum in onCreate.
    	outState.putInt(Constants.TOP_10_FILTER_TYPE,filterType.getValue());
    	
    }
    
    /**
     * Each record's name comes from the AppContext cache keyed by phone number. On a miss the
     * contacts provider is queried and the result is cached, even when it is null. A null entry
     * counts as a miss on the next check, so numbers without a contact are looked up again on
     * every pass.
     */
    private void prepareListForDisplay(List<CallDurationVO> list){
    	totalDuration=0;
    	totalCalls=0;
    	ContactUIBean contact = null;
    	for (CallDurationVO callDurationVO : list) {
    		
    		if (null==AppContext.getPhoneNoContactMap().get(callDurationVO.getPhno())){
    			contact = AndroidDBCallHelper.getContactDisplayDetails(this.getContentResolver(), callDurationVO.getPhno());
    			AppContext.getPhoneNoContactMap().put(callDurationVO.getPhno(),contact);
    			if(contact!=null)
    				callDurationVO.setName(contact.getContactName());
    		}
    		else
    			callDurationVO.setName(AppContext.getPhoneNoContactMap().get(callDurationVO.getPhno()).getContactName());
    		    			
			// The summed duration is later formatted with DateUtil.getFormattedDuration in colon
			// form.
			totalDuration+=callDurationVO.getCallDuration();
    		// A record whose counter is 0 still counts as one call, so counters 0, 3 and 2 give 1
    		// + 3 + 2 = 6.
    		totalCalls+= (callDurationVO.getCallCounter()==0) ? 1 :  callDurationVO.getCallCounter();
		}
    }

	//Setting up action bar options on top
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_general, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {    
    
        // The up arrow acts like back, and menuHome goes to the summary screen. Every item is
        // reported as handled.
        switch (item.getItemId()) {	        
            case android.R.id.home:            
            	onBackPressed();
            	break;
            case R.id.menuHome:
            	goHome();
            break;
        }
        return true;
    }

    private void goHome(){
        // This activity is pushed onto AppContext's activity stack before the summary screen
        // starts and this one finishes.
        AppContext.getActivitiesPushed().push(this);
        Intent intent = new Intent();
        intent.setClass(Top10CallerActivity.this, CalldurationSummaryActivity.class);
        Top10CallerActivity.this.startActivity(intent);
        Top10CallerActivity.this.finish();
    }
    /**
     * This method will be called when user presses back or the home button on action bar of this activity
     */
    private void doBackAction(){
        Intent intent = new Intent();
        intent.setClass(Top10CallerActivity.this, CalldurationSummaryActivity.class);
        Top10CallerActivity.this.startActivity(intent);
        Top10CallerActivity.this.finish();
        
    }
    
    @Override
    public void onBackPressed() {
    	// doBackAction starts the summary screen and finishes this activity, and the framework's
    	// own back handling still runs afterwards.
    	doBackAction();
        super.onBackPressed();
    }
    
    // Override on CreateContextMenu
 	@Override
 	public void onCreateContextMenu(ContextMenu menu, View v,
 			ContextMenu.ContextMenuInfo menuInfo) {	
 		if (v.getId()==R.id.listViewTop10) {
 	      menu.setHeaderTitle("Options:");
 	      String[] menuItems = getResources().getStringArray(R.array.call_cntx_menu);
 	      // Each item id equals its index in the string array, and onContextItemSelected switches
 	      // on that id.
 	      for (int i = 0; i<menuItems.length; i++) {
 	        menu.add(Menu.NONE, i, i, menuItems[i]);
 	      }
	    }
 		super.onCreateContextMenu(menu, v, menuInfo);
 		
	}

 	// This method is called when user selects an Item in the Context menu
 	@Override
 	public boolean onContextItemSelected(android.view.MenuItem item) {
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
 		int menuItem = item.getItemId();
 		
 		// info.position indexes the list view, which shows results in the order they were passed
 		// in.
 		CallDurationVO cdVO = (CallDurationVO)lvTop10.getItemAtPosition(info.position);
 	 
 		// Id 0 calls the number and id 1 adds it to contacts; any other id only reaches the
 		// superclass.
 		switch (menuItem) {
 		case 0:
	    		callContact(cdVO);
	    		break;
 		case 1:
	    		addToContact(cdVO);
	    		break;
	      }
	  
 		return super.onContextItemSelected(item); 
 	}
 	
 	private void addToContact(CallDurationVO vo){
 		// The cached contact entry is dropped so the next prepare asks the contacts provider again.
 		AppContext.getPhoneNoContactMap().remove(vo.getPhno());
 		Intent intent = new Intent(Intent.ACTION_INSERT);
 		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
 		intent.putExtra(ContactsContract.Intents.Insert.PHONE, vo.getPhno());
 		// The result comes back to onActivityResult under REQUEST_ADD_CONTACT.
 		startActivityForResult(intent, REQUEST_ADD_CONTACT);
 	}

 	private void callContact(CallDurationVO vo){
		
    	// Any exception from building or starting the call intent is caught and ignored, which
    	// leaves the screen as it was.
    	try{
		    	Intent intent = new Intent(Intent.ACTION_CALL);
			     intent.setData(Uri.parse("tel:"+vo.getPhno()));
			  
			     startActivityForResult(intent, REQUEST_CALL_CONTACT);
	    	}
    	catch(Exception exc){
    		
    	}
 	}
 	
 	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	// When a call started from the menu ends, the app goes to the summary screen through
    	// goHome.
    	if(requestCode==REQUEST_CALL_CONTACT){
    		goHome();
    	}else if(requestCode==REQUEST_ADD_CONTACT){
    		// Preparing again looks up the dropped contact, so the new name shows.
    		prepareListForDisplay(results);
    		((SearchResultListAdapter)lvTop10.getAdapter()).notifyDataSetChanged();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Builds and shows a dialog for choosing a call type and a time range, then loads the top ten
 * numbers for that choice and opens Top10CallerActivity with them. The radio listeners keep
 * callType_10, durationType_10 and the SearchBean sb in step, and the OK listener reads those
 * fields to pick a query. Missed calls go through fetchCallCounterGroupByNo with the bean, and the
 * other types go through getTopCallers. The results are sorted with DurationComparator and sent
 * with the filter type and the bean, and then the host activity is finished.
 */
package com.rm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.rm.constants.CallType;
import com.rm.constants.Constants;
import com.rm.constants.TopHistoryFilterType;
import com.rm.entity.CallDurationVO;
import com.rm.persistence.AppPersistenceManager;
import com.rm.ui.beans.SearchBean;
import com.rm.util.DateUtil;
import com.rm.util.DurationComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class contains all the helper methods which are required to create the top 10 filter dialog box
 */
public class Top10FilterDialogHelper {

	private RadioGroup callTypeGroup;
	private RadioGroup durationTypeGroup;
	/**
	 * Outgoing and weekly are written into sb before the dialog shows, so pressing OK without
	 * touching the radios uses them.
	 */
	private CallType callType_10=CallType.OUTGOING;
	private TopHistoryFilterType durationType_10=TopHistoryFilterType.WEEK;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private Activity contextActivity;

	/**
	 * sb is the bean Top10CallerActivity receives; it holds the call type, the date range and, for
	 * missed calls, the limit.
	 */
	private SearchBean sb = new SearchBean();

	public Top10FilterDialogHelper(Activity cntx){
		contextActivity  = cntx;
	}

	public void createAndShowDialog(){
		LayoutInflater inflater = (LayoutInflater)contextActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.top10_filter_dialog,
    	                               (ViewGroup)contextActivity.findViewById(R.id.layout_root));
    	builder = new AlertDialog.Builder(contextActivity);
    	builder.setView(layout);
    	dialog = builder.create();
       
    	callTypeGroup = (RadioGroup)layout.findViewById(R.id.radioGroupCallType10);
    	durationTypeGroup = (RadioGroup)layout.findViewById(R.id.radioGroupTimeDuration10);
      
    	callTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {					
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			// An unmatched id leaves the previous call type, and the bean is still rewritten
    			// with it.
    			switch(checkedId){
    				case R.id.radioOutgoing10:
    					callType_10 = CallType.OUTGOING;
    					break;
    				case R.id.radioIncoming10:
    					callType_10 = CallType.INCOMING;
    					break;
    				case R.id.radioMissdd10:
    					callType_10 = CallType.MISSED;
    					break;	
    			}
    			sb.setCalltype(callType_10);
    		}
    	});
    	durationTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			switch(checkedId){
    					
    				case R.id.radioWeekly:
    					durationType_10 = TopHistoryFilterType.WEEK;
    					break;
    				case R.id.radioMonthly:
    					durationType_10= TopHistoryFilterType.MONTH;
    					break;
    				case R.id.radioYearly:
    					durationType_10 = TopHistoryFilterType.YEAR;
    					break;
    				case R.id.radioAll:
    					durationType_10 = TopHistoryFilterType.ALL;
    					break;					
    			}
    			// Only the start date is recomputed from the chosen range, and the end date keeps
    			// the time set when the dialog opened.
    			sb.setFromDate(DateUtil.getFromDate(durationType_10));
    		}
    	});
    	
    	sb.setCalltype(callType_10);
    	sb.setToDate(new Date().getTime());
    	sb.setFromDate(DateUtil.getFromDate(durationType_10));
    	
    	DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			List<CallDurationVO> results = new ArrayList<CallDurationVO>();
    			// Both query paths ask for 10 rows: getTopCallers takes the count directly, while
    			// the missed-call query reads it from the bean's limit.
    			if(CallType.MISSED != callType_10){
    				results = AppPersistenceManager.getInstance(contextActivity.getApplicationContext()).
    						getTopCallers(callType_10,durationType_10,10);
    			}
    		    else{
    		    	sb.setLimit(10);
    		    	results = AppPersistenceManager.getInstance(contextActivity.getApplicationContext()).fetchCallCounterGroupByNo(sb);
    		    }
    			dialog.dismiss();
    			
    			// The list is sorted here, and Top10CallerActivity shows it in this order.
    			Collections.sort(results,new DurationComparator());
    			Intent intent = new Intent();
    			//put the call log details into intent as parcel object
    			intent.putParcelableArrayListExtra(Constants.CALL_LOG_LIST, (ArrayList<? extends Parcelable>) results); 
    			// The filter type travels as its int value and is read back with
    			// TopHistoryFilterType.getEnum.
    			intent.putExtra(Constants.TOP_10_FILTER_TYPE,durationType_10.getValue());
    			intent.putExtra(Constants.SEARCH_BEAN_PARAM, sb);
    			intent.setClass(contextActivity, Top10CallerActivity.class);
                contextActivity.startActivity(intent);
                
               contextActivity.finish();
    		}
         };
      
    	// OK is the neutral button and runs the query; back or an outside touch closes the dialog
    	// without querying.
    	dialog.setButton(DialogInterface.BUTTON_NEUTRAL,contextActivity.getString(R.string.general_ok),listener);
    	// The no-title feature has to be requested before show adds the window content.
    	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(true);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
	}
}

package com.rm;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.rm.constants.CallType;
import com.rm.constants.UIFlowTypeEnum;
import com.rm.entity.CallDurationVO;
import com.rm.vo.ContactUIBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * AppContext maintains the UI flow as well as holds the values that are generally needed for the UI.
 *
 */

public class AppContext {

	private static Map<CallType, CallDurationVO> callSummaryMap = new HashMap<CallType, CallDurationVO>();
	private static String appVersion = "";
	private static long lastDBUpatedTime = 0l;
	private static String sdCardLocation = "/sdcard";

	//Cache of contact details, keyed by phone no.
	private static Map<String, ContactUIBean> phoneNoContactMap = new HashMap<String, ContactUIBean>();
	
	public static boolean reloadNeeded = true;
	
	/**
	 * "activitiesPushed" is Stack of the activities (screens) visited by the user.
	 * */ 
	private static Stack<Activity> activitiesPushed = new Stack<Activity>();

	/**
	 * Keeps track of the Parent flow of child activities (i.e. under same tab hosted UIs).
	 */
	private static UIFlowTypeEnum currentParentFlow = UIFlowTypeEnum.HOME_SCREEN;

	/**
	 * Needed to reload the summary if a delete operation is performed on details screen. 
	 */
	public static boolean isReloadSummaryNeeded = false;

	/**
	 * Needed to read the contact details on runtime 
	 */
	private static Context context = null; 

	
	/**
	 * Must run before getContactDisplayBean, because context is only set here. It also replaces
	 * the "/sdcard" default with the device's external storage path.
	 */
	public static void init(Context cntx){
		AppContext.sdCardLocation = Environment.getExternalStorageDirectory().getPath();
		AppContext.context = cntx;
		AppContext.setCurrentParentFlow(UIFlowTypeEnum.HOME_SCREEN);
	}
	
	
	/**
	 * Returns the shared static map itself, so changes made by any caller are seen by every
	 * screen.
	 */
	public static Map<CallType, CallDurationVO> getCallSummaryMap() {
		return callSummaryMap;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setLastDBUpatedTime(long lastDBUpatedTime) {
		AppContext.lastDBUpatedTime = lastDBUpatedTime;
	}

	public static long getLastDBUpatedTime() {
		return lastDBUpatedTime;
	}

	public static Map<String, ContactUIBean> getPhoneNoContactMap() {
		return phoneNoContactMap;
	}

	/**
	 * The live static stack shared by all screens. Pushes and pops by callers change it directly.
	 */
	public static Stack<Activity> getActivitiesPushed() {
		return activitiesPushed;
	}


	public static UIFlowTypeEnum getCurrentParentFlow() {
		return currentParentFlow;
	}


	public static void setCurrentParentFlow(UIFlowTypeEnum currentParentFlow) {
		AppContext.currentParentFlow = currentParentFlow;
	}


	public static String getSdCardLocation() {
		return sdCardLocation;
	}
	
	/**
	 * Return the contact details from android's database for the given phone no.
	 * The result is cached.
	 */
	public static ContactUIBean getContactDisplayBean(String phoneNo){

		// If the lookup returns null, null is stored, and a stored null reads the same as a
		// missing entry. Such numbers are looked up again on every call.
		if(AppContext.getPhoneNoContactMap().get(phoneNo) == null){
			ContactUIBean cbean = AndroidDBCallHelper.getContactDisplayDetails(context.getContentResolver(), phoneNo);
			AppContext.getPhoneNoContactMap().put(phoneNo, cbean);
		}
		return AppContext.getPhoneNoContactMap().get(phoneNo);
	}
	
}

/*
 * Gives the rest of the app one entry point for database work by forwarding each call to
 * CallDurationSummaryAdapter. Each method looks up the adapter for the stored context, makes one
 * call and closes the adapter in a finally block, so no connection stays open between calls. Some
 * methods catch any exception and return null or 0, while others let the exception reach the
 * caller after closing. fetchAllCallSummary and getLastDBUpatedTime also copy what they read into
 * AppContext's shared state.
 */
package com.rm.persistence;

import android.content.Context;

import com.rm.AppContext;
import com.rm.constants.CallType;
import com.rm.constants.TopHistoryFilterType;
import com.rm.entity.CallDurationVO;
import com.rm.ui.beans.SearchBean;
import com.rm.vo.DeleteLogCriteria;

import java.util.List;

public class AppPersistenceManager {

	/**
	 * Created eagerly. Its context field is shared by every caller of getInstance.
	 */
	private static AppPersistenceManager instance = new AppPersistenceManager();
	Context context = null;
	public static final String DB_MODIFIED_TIME ="DB_MOD_TIME";
	public static final String APP_VERSION ="VERSION";
	
	/**
	 * Each call overwrites the shared context, so later operations use whichever context was
	 * passed most recently, by any caller.
	 */
	public static AppPersistenceManager getInstance(Context context) {
		instance.context = context;
		return instance;
	}

	public void fetchAllCallSummary() {
		try {
			// Cleared before the fetch, so if the fetch throws, the map is left empty rather than
			// stale.
			AppContext.getCallSummaryMap().clear();
			List<CallDurationVO> allVOs = CallDurationSummaryAdapter.getInstance(context).fetchSummary();
			for (CallDurationVO cvo : allVOs) {
				// Keyed by call type. If two rows share a type, the later row overwrites the
				// earlier one.
				AppContext.getCallSummaryMap().put(cvo.getCall_type(), cvo);
			}
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
	}

	/**
	 * Only updates the in-memory value in AppContext. Nothing is written to the database here.
	 */
	public void setLastDBUpatedTime(long time) {
		AppContext.setLastDBUpatedTime(time);
	}

	public String getAppConfigValue(String propName) {
		String propValue = null;
		try {
			propValue = CallDurationSummaryAdapter.getInstance(this.context).getAppConfigValue(propName);
		} catch (Exception e) {
			// on failure the value read so far (null) is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return propValue;
	}
	

	/**
	 * With refetch false, nothing is read and 0 is returned, not the AppContext value. With
	 * refetch true, the stored string is parsed: the seeded '0' yields 0, while a null or
	 * non-numeric value throws NumberFormatException to the caller after the adapter is closed.
	 */
	public long getLastDBUpatedTime(boolean refetch) {
		long val = 0;
		if (refetch) {
			try {
				String value = CallDurationSummaryAdapter.getInstance(this.context).getAppConfigValue(DB_MODIFIED_TIME);
				val = new Long(value);
				AppContext.setLastDBUpatedTime(val);
			} finally {
				CallDurationSummaryAdapter.getInstance(this.context).close();
			}
		}
		return val;
	}

	/**
	 * Exceptions from the update reach the caller, but the adapter is closed first.
	 */
	public int updateAppProperty(String prop, String value) {
		int row_modified;
		try {
			row_modified = CallDurationSummaryAdapter.getInstance(this.context).updateAppConfigValue(prop, value);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return row_modified;
	}
	
	public boolean updateCallSumarry(CallDurationVO vo) {
		boolean success;
		try {
			success = CallDurationSummaryAdapter.getInstance(this.context).updateSummary(vo);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return success;
	}
	
	public void persistCallEntry(CallDurationVO vo){
		try {
			CallDurationSummaryAdapter.getInstance(this.context).createNewCallEntry(vo);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
	}
	
	/**
	 * Both getCallLog overloads, like every method here without a catch, pass adapter exceptions
	 * on to the caller.
	 */
	public List<CallDurationVO> getCallLog(CallType type){
		List<CallDurationVO> retList;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallLog(type);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	
	public List<CallDurationVO> getCallLog(CallType callType,long frmDate,long toDate){
		List<CallDurationVO> retList;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallLog(callType,frmDate,toDate);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}

	/**
	 * Unpacks the bean's call type, dates and phone number into the same four-argument adapter
	 * query as the overload below.
	 */
	public List<CallDurationVO> fetchCallDurationGroupByNo(SearchBean searchBean) {
		List<CallDurationVO> retList;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallDurationGroupByNo(searchBean.getCalltype(), searchBean.getFromDate(), searchBean.getToDate(), searchBean.getPhoneNo());
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}

	public List<CallDurationVO> fetchCallDurationGroupByNo(CallType callType, long frmDate, long toDate,String phoneNo) {
		List<CallDurationVO> retList;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallDurationGroupByNo(callType, frmDate, toDate, phoneNo);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	/**
	 * Group same phone numbers of the same date together and  List down all information
	 * @param searchBean
	 */
	public List<CallDurationVO> fetchCallLogGroupByDate(SearchBean searchBean) {
		List<CallDurationVO> retList = null;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallLogGroupByDate(searchBean);
		} catch (Exception e) {
			// on failure null is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	
	public List<CallDurationVO> fetchCallCounterGroupByNo(SearchBean bean) {
		List<CallDurationVO> retList;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallCounterGroupByNo(bean);
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	
	public List<CallDurationVO> fetchCallLog(SearchBean bean) {
		List<CallDurationVO> retList = null;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallLog(bean);
		} catch (Exception e) {
			// on failure null is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	
	public List<CallDurationVO> getTopCallers(CallType callType,TopHistoryFilterType type,int noOfRows) {
		List<CallDurationVO> retList = null;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).getTopCallers(callType,type,noOfRows);
		} catch (Exception e) {
			// on failure null is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}
	
	
	/**
	 * Returns all calllogs
	 */
	public List<CallDurationVO> fetchAllCallLogs() {
		List<CallDurationVO> retList = null;
		try {
			retList = CallDurationSummaryAdapter.getInstance(this.context).fetchCallLogAll();
		} catch (Exception e) {
			// on failure null is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return retList;
	}

	/**
	 * @param criteria
	 * @return Number of records Deleted
	 */
	public int deleteCallLog(DeleteLogCriteria criteria) {
		// rows stays 0 unless the adapter returns normally, so 0 means either that nothing matched
		// or that the delete failed.
		int rows = 0;
		try {
			rows = CallDurationSummaryAdapter.getInstance(this.context).deleteCallLog(criteria);
		} catch (Exception e) {
			// on failure 0 is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return rows;
	}

	/**
	 * Delete a single call log
	 * @param vo
	 */
	
	public int deleteCallLog(CallDurationVO vo){
		int rows = 0;
		try {
			rows = CallDurationSummaryAdapter.getInstance(this.context).deleteCallLog(vo);
		} catch (Exception e) {
			// on failure 0 is returned
		} finally {
			CallDurationSummaryAdapter.getInstance(this.context).close();
		}
		return rows;
	}

}

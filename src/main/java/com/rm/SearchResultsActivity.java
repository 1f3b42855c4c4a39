/*
 * Shows the results of a call-log search in two tabs: actual call durations and billable (rounded)
 * durations. The search criteria arrive as a SearchBean, from the intent on first launch or from
 * the saved bundle after recreation. A BackgroundWorker task runs doSearchAction off the UI
 * thread, then doPostExecuteAction fills only the list of the tab in view and updates the totals
 * and summary labels. Each tab records the grouping its list was built with, and showTabContents
 * compares that with displayType to decide whether to reload on a tab switch. Menus, item clicks
 * and results from the detail, call and add-contact screens each lead back into these reload or
 * refresh paths.
 */
package com.rm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.rm.ui.listAdapter.SearchResultListAdapter;
import com.rm.util.DateComparator;
import com.rm.util.DateUtil;
import com.rm.util.DurationComparator;
import com.rm.util.ListSortComparator;
import com.rm.vo.ContactUIBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds both result lists and the state tying them to the tabs; every method runs on the UI thread
 * except doSearchAction, which BackgroundWorker calls from doInBackground.
 */
public class SearchResultsActivity extends SherlockActivity {

    /**
     * Rows for the actual-log tab; prepareActualListForDisplay names, sums and sorts them in
     * place. It is set to null after rows are deleted in the detail screen so the list is rebuilt.
     */
    private List<CallDurationVO> resultsActual;

    /**
     * Rows for the billable tab; it starts null, so the first visit to that tab makes
     * showTabContents load it.
     */
    private List<CallDurationVO> billableList;

    private ListView listViewActual;

    private ListView listViewBillable;

    /**
     * Taken from searchBean; MISSED hides the billable tab and the duration labels and switches
     * the contact query to call counts.
     */
    private CallType historyType = CallType.ALL;

    /**
     * Recomputed from zero by each call to prepareActualListForDisplay.
     */
    private long totalActualDuration = 0;

    /**
     * Recomputed from zero by each call to prepareListForBill, from rounded durations.
     */
    private long totalBillableDuration = 0;

    /**
     * Shared by both tabs, so it holds the count from whichever prepare method ran last; a row
     * whose counter is 0 counts as one call.
     */
    private int totalCalls = 0;

    private SearchBean searchBean = null;

    private static final String TAG_TAB_ACTUAL = "actualLogs";

    private static final String TAG_TAB_BILLABLE = "billableLogs";

    private TabHost tabHost;

    /**
     * Request codes let onActivityResult tell the three screens this activity starts apart.
     */
    private static final int REQUEST_CALL_CONTACT = 123456789;

    private static final int ACTIVITY_CALL_DETAIL = 1221323;

    private static final int REQUEST_ADD_CONTACT = 17271707;

    /**
     * Grouping chosen by the user; it drives the query, the adapter config, the default sort and
     * whether a context menu appears, and it is restored from the saved bundle.
     */
    private DisplayTypeEnum displayType = DisplayTypeEnum.GRP_BY_CONTACT;

    // this indicates the changes in the tab. and is useful in handling whether
    // the current selected tab list have the updated data
    private DisplayTypeEnum actualTabDisplayType = DisplayTypeEnum.GRP_BY_CONTACT;

    /**
     * Grouping the billable list was last built with; a mismatch with displayType makes
     * showTabContents reload that list.
     */
    private DisplayTypeEnum billableTabDisplayType = DisplayTypeEnum.GRP_BY_CONTACT;

    /**
     * Tag of the tab in view, updated by the tab listener; the worker, sorting and the context
     * menu act on this tab's list only.
     */
    private String selectedTab = TAG_TAB_ACTUAL;

    /**
     * Shared by the sort and display dialogs, so each click handler dismisses whichever dialog was
     * created last.
     */
    AlertDialog alertSortOptions = null;

    /**
     * Parallel to sortValues: the position clicked in the dialog indexes both arrays.
     */
    CharSequence[] items = null;

    int[] sortValues = null;

    private AdView adView;

    /** progress dialog for showing loading process **/
    private ProgressDialog progressDialog = null;

    /**
     * At most one search runs at a time; every new start goes through stopBbackgroundWorkerTask
     * first.
     */
    private BackgroundWorker backgroundWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchresult);
        this.setTitle(R.string.search_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A fresh launch reads the bean from the intent; a recreated activity reads the bean and
        // the grouping from the bundle written in onSaveInstanceState, so the chosen grouping
        // survives recreation.
        if (savedInstanceState == null) {
            searchBean = getIntent().getExtras().getParcelable(Constants.SEARCH_BEAN_PARAM);
            historyType = searchBean.getCalltype();
        } else {
            searchBean = savedInstanceState.getParcelable(Constants.SEARCH_BEAN_PARAM);
            historyType = searchBean.getCalltype();

            int eVal = savedInstanceState.getInt(Constants.INTENT_EXTRA_DISPLAYTYPE);
            displayType = DisplayTypeEnum.getEnum(eVal);
        }

        // The worker's results and progress are posted back to the UI thread, so they run only
        // after onCreate returns, by which point the list views and tabs below exist.
        stopBbackgroundWorkerTask();
        backgroundWorker = new BackgroundWorker();
        backgroundWorker.execute();
        // A fresh instance has no list yet; an empty one gives the actual adapter something to
        // hold until the worker fills it.
        if (resultsActual == null) {
            resultsActual = new ArrayList<CallDurationVO>();
        }

        listViewActual = (ListView) findViewById(R.id.listViewActual);
        listViewBillable = (ListView) findViewById(R.id.listViewBillable);

        // This adapter holds resultsActual itself, and doPostExecuteAction refills that same list
        // in place when it already exists.
        listViewActual.setAdapter(new SearchResultListAdapter(SearchResultsActivity.this, resultsActual));
        registerForContextMenu(listViewActual);
        listViewActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap builds a new SearchBean for the detail screen: call type and date range
                // from this search, phone number from the tapped row.
                Object o = listViewActual.getItemAtPosition(position);
                CallDurationVO fullObject = (CallDurationVO) o;

                SearchBean sb = new SearchBean();
                sb.setCalltype(searchBean.getCalltype());
                sb.setFromDate(searchBean.getFromDate());
                sb.setPhoneNo(fullObject.getPhno());
                sb.setToDate(searchBean.getToDate());

                Intent intent = new Intent();
                // When grouped by date each row is one day, so the range is narrowed by DateUtil
                // to that row's last call date and the phone filter goes back to the original
                // search's.
                if (DisplayTypeEnum.GRP_BY_DATE.equals(displayType)) {
                    sb.setFromDate(DateUtil.getFromBeginningTime(fullObject.getLastCallDate()));
                    sb.setPhoneNo(searchBean.getPhoneNo());
                    sb.setToDate(DateUtil.getToLastTime(fullObject.getLastCallDate()));
                }

                intent.setClass(SearchResultsActivity.this, CallHistoryDetailActivity.class);
                intent.putExtra(Constants.SEARCH_BEAN_PARAM, sb);
                intent.putExtra(Constants.INTENT_EXTRA_DISPLAYTYPE, displayType.getValue());
                // The detail screen replies under ACTIVITY_CALL_DETAIL, where onActivityResult
                // checks whether rows were deleted.
                startActivityForResult(intent, ACTIVITY_CALL_DETAIL);
                // Records this activity on the stack kept by AppContext.
                AppContext.getActivitiesPushed().push(SearchResultsActivity.this);
            }
        });

        // The billable adapter starts with its own empty list; billableList itself stays null
        // until the tab is first shown or filled by the worker.
        listViewBillable.setAdapter(new SearchResultListAdapter(SearchResultsActivity.this, new ArrayList<CallDurationVO>()));
        registerForContextMenu(listViewBillable);
        // Same detail navigation as the actual list, reading the row from the billable list.
        listViewBillable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object o = listViewBillable.getItemAtPosition(position);
                CallDurationVO fullObject = (CallDurationVO) o;

                SearchBean sb = new SearchBean();
                sb.setCalltype(searchBean.getCalltype());
                sb.setFromDate(searchBean.getFromDate());
                sb.setPhoneNo(fullObject.getPhno());
                sb.setToDate(searchBean.getToDate());

                Intent intent = new Intent();
                if (DisplayTypeEnum.GRP_BY_DATE.equals(displayType)) {
                    sb.setFromDate(DateUtil.getFromBeginningTime(fullObject.getLastCallDate()));
                    sb.setPhoneNo(searchBean.getPhoneNo());
                    sb.setToDate(DateUtil.getToLastTime(fullObject.getLastCallDate()));
                }

                intent.setClass(SearchResultsActivity.this, CallHistoryDetailActivity.class);
                intent.putExtra(Constants.SEARCH_BEAN_PARAM, sb);
                intent.putExtra(Constants.INTENT_EXTRA_DISPLAYTYPE, displayType.getValue());
                startActivityForResult(intent, ACTIVITY_CALL_DETAIL);
                AppContext.getActivitiesPushed().push(SearchResultsActivity.this);
            }
        });

        // Tabs are set up after both list views are found because the tab content factories return
        // those views.
        initTabView();

        // For missed calls the billable tab, at index 1, is hidden, leaving only the actual tab.
        if (CallType.MISSED == historyType) {
            tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
        }

        
        // Create an ad.
        adView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Releases the ad view, stops any search and closes its dialog before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // A search still running is dropped with its dialog; a recreated screen starts its own.
        stopBbackgroundWorkerTask();
        // Dismissing here keeps the dialog from staying attached to a destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Initialize the Tab view with respective contents.
     */
    private void initTabView() {
        // A TabHost found by id needs setup() before tabs can be added.
        tabHost = (TabHost) findViewById(R.id.tabHostSR);
        tabHost.setup();

        // The factories return the existing list views instead of building new ones, so the
        // adapters and listeners set in onCreate stay in use.
        TabHost.TabSpec tabSpecActualLog = tabHost.newTabSpec(TAG_TAB_ACTUAL).setIndicator(getString(R.string.tab_actual_log))
                .setContent(new TabHost.TabContentFactory() {

                    @Override
                    public View createTabContent(String tag) {
                        return listViewActual;
                    }
                });

        TabHost.TabSpec tabSpecBillableLog = tabHost.newTabSpec(TAG_TAB_BILLABLE)
                .setIndicator(getString(R.string.tab_billable_log)).setContent(new TabHost.TabContentFactory() {

                    @Override
                    public View createTabContent(String tag) {
                        return listViewBillable;
                    }
                });

        tabHost.addTab(tabSpecActualLog);
        tabHost.addTab(tabSpecBillableLog);
        // Tab 0 is the actual tab, matching the initial value of selectedTab.
        tabHost.setCurrentTab(0);
        // The listener is set after the initial selection, so only later tab switches reach
        // showTabContents; the first tab is filled by the worker.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tab) {
                // showTabContents works from the tag passed in, so it does not matter that
                // selectedTab is updated after it.
                showTabContents(tab);
                selectedTab = tab;
            }
        });

    }

    /**
     * Based on the tab view selected, have to display the contents accordingly
     * both in the list and summary data.
     * 
     * @param tabTag
     */
    private void showTabContents(String tabTag) {

        // For either tab: reload if the list is missing or was built for another grouping, refresh
        // the summary, set the adapter config and hand the list over.
        if (TAG_TAB_ACTUAL.equals(tabTag)) {
            // Means the sort/display type has been changed after navigating
            // to this tab, so have to refresh the data from DB to make the list
            // consistent
            if ((resultsActual == null) || (displayType != actualTabDisplayType)) {
                // This reload runs synchronously on the UI thread, unlike the worker's load.
                prepareActualListForDisplay(true);
                actualTabDisplayType = displayType;
            }
            // Shows totalActualDuration as left by the last prepare of this list.
            setSummary(false);

            // The adapter config pairs a billable flag, false here and true for the other tab,
            // with the grouping.
            if (DisplayTypeEnum.GRP_BY_DATE == displayType) {
                ((SearchResultListAdapter) listViewActual.getAdapter()).setConfig(new SearchResultListAdapter.Config(false, DisplayTypeEnum.GRP_BY_DATE));
            } else {
                ((SearchResultListAdapter) listViewActual.getAdapter())
                        .setConfig(new SearchResultListAdapter.Config(false, DisplayTypeEnum.GRP_BY_CONTACT));
            }

            ((SearchResultListAdapter) listViewActual.getAdapter()).setAndRefreshList(resultsActual);
        } else if (TAG_TAB_BILLABLE.equals(tabTag)) {
            // On the first visit billableList is null, so it is always loaded here.
            if ((billableList == null) || (displayType != billableTabDisplayType)) {
                prepareListForBill(true);
                billableTabDisplayType = displayType;
            }
            // Shows totalBillableDuration as left by the last prepare of the billable list.
            setSummary(true);

            if (DisplayTypeEnum.GRP_BY_DATE == displayType) {
                ((SearchResultListAdapter) listViewBillable.getAdapter()).setConfig(new SearchResultListAdapter.Config(true, DisplayTypeEnum.GRP_BY_DATE));
            } else {
                ((SearchResultListAdapter) listViewBillable.getAdapter())
                        .setConfig(new SearchResultListAdapter.Config(true, DisplayTypeEnum.GRP_BY_CONTACT));
            }
            ((SearchResultListAdapter) listViewBillable.getAdapter()).setAndRefreshList(billableList);
        }
    }

    /**
     * Sets the action bar icon from the call type, then writes the chosen total duration and
     * totalCalls into the summary labels.
     */
    private void setSummary(boolean isBillable) {
        switch (historyType) {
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

        // The billable tab shows the sum of rounded durations, the actual tab the sum of raw
        // durations.
        long duration = totalActualDuration;
        if (isBillable) {
            duration = totalBillableDuration;
        }
        String str_total = DateUtil.getFormattedDuration(duration, DateUtil.DURATION_FORMAT_COLON);
        ((TextView) findViewById(R.id.lblTotalDurationSR)).setText(str_total);
        ((TextView) findViewById(R.id.lblTotalCallsSR)).setText(Integer.toString(totalCalls));

        // Both duration labels are hidden for missed calls; nothing in this activity makes them
        // visible again.
        if (CallType.MISSED == historyType) {
            ((TextView) findViewById(R.id.lblTotalDurationSR)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.lblTotalDurationDisplaySR)).setVisibility(View.GONE);
        }

    }

    /**
     * Only the bean and the grouping are saved; the lists are rebuilt by the new worker that
     * onCreate starts.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(Constants.SEARCH_BEAN_PARAM, searchBean);
        outState.putInt(Constants.INTENT_EXTRA_DISPLAYTYPE, displayType.getValue());
    }

    /**
     * Getting contact details and preparing it for displaying in list.
     */
    private void prepareActualListForDisplay(boolean reloadList) {
        // Totals restart at zero; with reloadList true the rows are fetched again for the current
        // grouping, and with false the rows already in resultsActual, as left by the worker, are
        // reused.
        totalActualDuration = 0;
        totalCalls = 0;

        if (reloadList) {
            switch (displayType) {
                case GRP_BY_CONTACT:
                    // Passes the whole searchBean, while doSearchAction passes its fields one by
                    // one.
                    resultsActual = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallDurationGroupByNo(
                            searchBean);
                    break;
                case GRP_BY_DATE:
                    resultsActual = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLogGroupByDate(
                            searchBean);
                    break;

                default:
                    break;
            }
        }
        // A null fetch result is treated as an empty list, leaving both totals at 0.
        if (resultsActual == null) {
            resultsActual = new ArrayList<CallDurationVO>();
        }

        for (CallDurationVO vo : resultsActual) {
            totalActualDuration += vo.getCallDuration();
            // Example: rows with counters 3, 0 and 2 give totalCalls = 3 + 1 + 2 = 6.
            totalCalls += (vo.getCallCounter() == 0) ? 1 : vo.getCallCounter();

            // Names come from a phone-number cache shared through AppContext; on a miss the
            // contacts provider is queried and the result stored, and a null result stored this
            // way is fetched again on the next lookup.
            ContactUIBean cbean = AppContext.getPhoneNoContactMap().get(vo.getPhno());

            if (cbean == null) {
                cbean = AndroidDBCallHelper.getContactDisplayDetails(getContentResolver(), vo.getPhno());

                AppContext.getPhoneNoContactMap().put(vo.getPhno(), cbean);
            }

            // Only date-grouped rows get a formatted date string.
            if (displayType == DisplayTypeEnum.GRP_BY_DATE) {
                vo.setCallDateStr(DateUtil.getFormattedDateStr(vo.getLastCallDate(), DateUtil.DATE_FORMAT_ONLY_DATE));
            }

            // A number with no contact shows the number itself as the name.
            if (cbean != null) {
                vo.setName(cbean.getContactName());
            } else {
                vo.setName(vo.getPhno());
            }

        }
        // Each prepare ends with the default order for the grouping, so any order picked from the
        // sort dialog is replaced when the list is prepared again.
        if (displayType == DisplayTypeEnum.GRP_BY_DATE) {
            Collections.sort(resultsActual, new DateComparator());
        } else {
            Collections.sort(resultsActual, new ListSortComparator(SortTypeEnum.DURATION_DESC));
        }
    }

    /**
     * Prepare list for billable contents display.
     */
    private void prepareListForBill(boolean reloadList) {
        // Same steps as prepareActualListForDisplay, but summing getRoundedCallDuration, so the
        // billable total can differ from the actual total for the same rows.
        totalBillableDuration = 0;
        // Overwrites the count the actual tab may have set, since both tabs share this field.
        totalCalls = 0;

        if (reloadList) {
            switch (displayType) {
                case GRP_BY_CONTACT:
                    billableList = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallDurationGroupByNo(
                            searchBean);
                    break;
                case GRP_BY_DATE:
                    billableList = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLogGroupByDate(
                            searchBean);
                    break;

                default:
                    break;
            }

        }
        if (billableList == null) {
            billableList = new ArrayList<CallDurationVO>();
        }

        // Same naming and call counting as the actual list; only the duration summed differs.
        for (CallDurationVO vo : billableList) {
            totalBillableDuration += vo.getRoundedCallDuration();
            totalCalls += (vo.getCallCounter() == 0) ? 1 : vo.getCallCounter();

            ContactUIBean cbean = AppContext.getPhoneNoContactMap().get(vo.getPhno());

            if (cbean == null) {
                cbean = AndroidDBCallHelper.getContactDisplayDetails(getContentResolver(), vo.getPhno());
                AppContext.getPhoneNoContactMap().put(vo.getPhno(), cbean);
            }

            if (cbean != null) {
                vo.setName(cbean.getContactName());
            } else {
                vo.setName(vo.getPhno());
            }

            // Only date-grouped rows get a formatted date string.
            if (displayType == DisplayTypeEnum.GRP_BY_DATE) {
                vo.setCallDateStr(DateUtil.getFormattedDateStr(vo.getLastCallDate(), DateUtil.DATE_FORMAT_ONLY_DATE));
            }
        }
        // Default order: by date for date grouping, otherwise by duration, longest first.
        if (displayType == DisplayTypeEnum.GRP_BY_DATE) {
            Collections.sort(billableList, new DateComparator());
        } else {
            Collections.sort(billableList, new ListSortComparator(SortTypeEnum.DURATION_DESC));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_search_results, menu);

        return true;
    }

    /**
     * Up finishes this screen; the home item opens the summary screen instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case android.R.id.home:
            finish();
            break;
            case R.id.menuHome:
                goHome();
                break;
            case R.id.menuSort:
                showSortOptions();
                break;
            case R.id.menuListDisplayOption:
                showListDisplayOptions();
                break;
        }
        // true is returned for every item, handled or not.
        return true;
    }

    /**
     * Showing options to be selected. based on the selection, sorting is done either on
     * duration or phone number or name is done.
     */
    private void showSortOptions() {

        // Contact grouping maps its four labels to SortTypeEnum values 0 to 3; date grouping maps
        // its four labels to 2, 3, 6 and 7. Example: picking the third label while grouped by date
        // passes sortValues[2] = 6 to SortTypeEnum.getEnum.
        if (DisplayTypeEnum.GRP_BY_CONTACT == displayType) {
            items = getResources().getStringArray(R.array.array_sort_options);
            sortValues = new int[] { 0, 1, 2, 3 };
        } else {
            items = getResources().getStringArray(R.array.array_sort_options_date);
            sortValues = new int[] { 2, 3, 6, 7 };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sort_option_title));
        // -1 shows the choices with none preselected.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Sorts only the list of the tab in view.
                sortAndRefreshList(SortTypeEnum.getEnum(sortValues[item]));

                alertSortOptions.dismiss();
            }
        });

        alertSortOptions = builder.create();
        alertSortOptions.show();

    }

    /**
     * Shows list display option dialog
     */
    private void showListDisplayOptions() {
        // This local array shadows the items field; the clicked position goes straight to
        // DisplayTypeEnum.getEnum, so the array order must line up with the enum's values.
        CharSequence[] items = getResources().getStringArray(R.array.array_display_options);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_list_display));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                changeListDisplay(DisplayTypeEnum.getEnum(item));

                // alertSortOptions refers to this dialog because it is assigned below before any
                // click can arrive.
                alertSortOptions.dismiss();
            }
        });

        alertSortOptions = builder.create();
        alertSortOptions.show();
    }

    /**
     * Sets a different display format and displays accordingly refreshing data.
     * 
     * @param displayType
     */
    private void changeListDisplay(final DisplayTypeEnum displayType) {
        // Choosing the current grouping again does nothing. Otherwise a new search fills only the
        // tab in view; the other tab's stored grouping no longer matches, so showTabContents
        // reloads it on the next visit.
        if (this.displayType != displayType) {
            this.displayType = displayType;

            stopBbackgroundWorkerTask();
            backgroundWorker = new BackgroundWorker();
            backgroundWorker.execute();
        }
    }

    /**
     * Sort the list based on selected sort option and the refreshing the listview with
     * sorted data. different sort based on the display mode grouping
     * 
     * @param sortType
     */
    private void sortAndRefreshList(final SortTypeEnum sortType) {
        // Re-sorts the list in place and passes it back to its adapter to redraw.
        if (TAG_TAB_ACTUAL.equals(selectedTab)) {
            Collections.sort(resultsActual, new ListSortComparator(sortType));
            ((SearchResultListAdapter) listViewActual.getAdapter()).setAndRefreshList(resultsActual);
        } else {

            Collections.sort(billableList, new ListSortComparator(sortType));
            ((SearchResultListAdapter) listViewBillable.getAdapter()).setAndRefreshList(billableList);
        }

    }

    /**
     * Pressed home option takes back to the home page.
     */
    private void goHome() {
        // Records this activity on the AppContext stack, opens the summary screen and closes this
        // one.
        AppContext.getActivitiesPushed().push(SearchResultsActivity.this);
        Intent intent = new Intent();
        intent.setClass(SearchResultsActivity.this, CalldurationSummaryActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Creating context menu on long press of respective listview item. If the list
     * displays groupby date, no context menu is shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Context menu items only appear when grouped by contact; menu ids are positions in
        // call_cntx_menu, and onContextItemSelected maps id 0 to calling and id 1 to adding a
        // contact, so the array order must match.
        if (DisplayTypeEnum.GRP_BY_CONTACT == displayType) {

            if (v.getId() == R.id.listViewActual) {
                menu.setHeaderTitle("Options:");
                String[] menuItems = getResources().getStringArray(R.array.call_cntx_menu);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            } else if (v.getId() == R.id.listViewBillable) {
                menu.setHeaderTitle("Options:");
                String[] menuItems = getResources().getStringArray(R.array.call_cntx_menu);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The long-pressed position is looked up in the list of the tab in view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int menuItem = item.getItemId();

        CallDurationVO cdVO;
        if (TAG_TAB_ACTUAL.equals(selectedTab)) {
            cdVO = (CallDurationVO) listViewActual.getItemAtPosition(info.position);
        } else {
            cdVO = (CallDurationVO) listViewBillable.getItemAtPosition(info.position);
        }

        switch (menuItem) {
            case 0:
                callContact(cdVO);
                break;
            case 1:
                addToContact(cdVO);
                break;

            default:
                break;
        }

        // The call or contact screen has already been started before the base handler runs.
        return super.onContextItemSelected(item);
    }

    /**
     * Opens in contact application to add the selected number as a new contact or
     * existing contact.
     * 
     * @param cdvo
     */
    private void addToContact(CallDurationVO cdvo) {

        // The cached contact for this number is dropped first, so the next prepare queries the
        // contacts provider again and picks up the new name.
        AppContext.getPhoneNoContactMap().remove(cdvo.getPhno());

        // Opens the contacts app's insert screen with the phone number prefilled.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, cdvo.getPhno());

        startActivityForResult(intent, REQUEST_ADD_CONTACT);
    }

    /**
     * Calls the contact using phone application.
     * 
     * @param cdVO
     */
    private void callContact(CallDurationVO cdVO) {
        // ACTION_CALL places the call directly instead of opening the dialer; any exception from
        // building or starting the intent is swallowed, leaving this screen unchanged.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + cdVO.getPhno()));
            startActivityForResult(intent, REQUEST_CALL_CONTACT);
        } catch (Exception ex) {
            // ignoring for now
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CALL_CONTACT) {
            // For call contact, if user comes back from outgoing call, will be
            // redirected to home page.
            goHome();
        } else if (requestCode == ACTIVITY_CALL_DETAIL) {
            // This is for call back of call history detail page.
            // in the call detail page, user can delete rows by selecting, for
            // that, deleteOperated is used to find if delete option is applied,
            // and then this activity is refreshed with updated list.
            boolean deleteOperated = false;
            // A null result, such as leaving the detail screen without a result, counts as no
            // deletion.
            if (data != null) {
                deleteOperated = data.getExtras().getBoolean(CallHistoryDetailActivity.DELETE_OPERATED);
            }

            if (deleteOperated) {
                if (CallType.MISSED != historyType) {
                    // Both lists are dropped: the worker reloads the tab in view, as a change of
                    // display does, and showTabContents reloads the other on its next visit.
                    resultsActual = null;
                    billableList = null;
                    // The worker fills only the tab in view, using the current grouping.
                    stopBbackgroundWorkerTask();
                    backgroundWorker = new BackgroundWorker();
                    backgroundWorker.execute();
                } else {
                    // in case of MISSED call listing, there will be only one
                    // tab
                    // that is actual appearing. For billable, we cannot show
                    // missed call logs at all.
                    if (TAG_TAB_ACTUAL.equals(selectedTab)) {
                        // For missed calls only the actual tab is visible, so the first branch is
                        // the one that runs.
                        resultsActual = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallCounterGroupByNo(
                                searchBean);
                        prepareActualListForDisplay(true);
                        setSummary(false);
                        ((SearchResultListAdapter) listViewActual.getAdapter()).setAndRefreshList(resultsActual);
                    } else {
                        prepareListForBill(true);
                        setSummary(true);
                        ((SearchResultListAdapter) listViewBillable.getAdapter()).setAndRefreshList(billableList);
                    }
                }
            }
        } else if (requestCode == REQUEST_ADD_CONTACT && data != null) {
            // This is when coming back from Add Contact option of contact
            // application. Preparing again looks up the dropped contact, so the new name shows.
            if (TAG_TAB_ACTUAL.equals(selectedTab)) {
                // false reuses the existing rows; names change because addToContact dropped this
                // number from the cache, and the list is re-sorted to its default order.
                prepareActualListForDisplay(false);
                ((SearchResultListAdapter) listViewActual.getAdapter()).notifyDataSetChanged();
            } else {
                prepareListForBill(false);
                ((SearchResultListAdapter) listViewBillable.getAdapter()).notifyDataSetChanged();
            }
        }

        // Each branch above finishes before the base class handles the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Searching in the background using AsyncTask
     * 
     * @return
     */
    private List<CallDurationVO> doSearchAction() {
        // Runs on the worker thread and reads displayType, historyType and searchBean as they are
        // at that moment; a grouping matching neither case returns the empty list.
        List<CallDurationVO> list = new ArrayList<CallDurationVO>();

        switch (displayType) {
            case GRP_BY_CONTACT:
                if (CallType.MISSED != historyType) {
                    // Contact grouping fetches durations per number, or call counts per number for
                    // missed calls.
                    list = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallDurationGroupByNo(historyType,
                            searchBean.getFromDate(), searchBean.getToDate(), searchBean.getPhoneNo());
                } else {
                    list = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallCounterGroupByNo(searchBean);
                }
                // Sorting the records based on duration descending and then
                // display
                Collections.sort(list, new DurationComparator());
                break;
            case GRP_BY_DATE:
                // Date rows are not sorted here; the prepare step sorts them by date afterwards.
                list = AppPersistenceManager.getInstance(getApplicationContext()).fetchCallLogGroupByDate(searchBean);
                break;

            default:
                break;
        }

        return list;
    }

    /**
     * After background task, showing data in UI
     * 
     * @param list
     */
    private void doPostExecuteAction(List<CallDurationVO> list) {
        // Fills only the selected tab's list, in place when it already exists, then records that
        // tab's grouping so showTabContents will not reload it.
        switch (displayType) {
            case GRP_BY_CONTACT:
                // Refilling the existing object keeps it the same list the actual adapter was
                // created with.
                if (TAG_TAB_ACTUAL.equals(selectedTab)) {
                    if (resultsActual == null) {
                        resultsActual = list;
                    } else {
                        resultsActual.clear();
                        resultsActual.addAll(list);
                    }

                    // false makes prepare work on the rows just fetched: totals, names and sorting
                    // only, with no second query.
                    prepareActualListForDisplay(false);
                    setSummary(false);

                    ((SearchResultListAdapter) listViewActual.getAdapter())
                            .setConfig(new SearchResultListAdapter.Config(false, DisplayTypeEnum.GRP_BY_CONTACT));
                    ((SearchResultListAdapter) listViewActual.getAdapter()).setAndRefreshList(resultsActual);

                    actualTabDisplayType = DisplayTypeEnum.GRP_BY_CONTACT;
                } else {
                    // The first fill of billableList takes the fetched list itself;
                    // setAndRefreshList below hands it to the adapter, which started with a
                    // different empty list.
                    if (billableList == null) {
                        billableList = list;
                    } else {
                        billableList.clear();
                        billableList.addAll(list);
                    }
                    billableTabDisplayType = DisplayTypeEnum.GRP_BY_CONTACT;

                    prepareListForBill(false);
                    setSummary(true);
                    ((SearchResultListAdapter) listViewBillable.getAdapter()).setConfig(new SearchResultListAdapter.Config(true,
                            DisplayTypeEnum.GRP_BY_CONTACT));
                    ((SearchResultListAdapter) listViewBillable.getAdapter()).setAndRefreshList(billableList);
                }
                break;
            // Same steps as contact grouping, with the date config and date-based preparation.
            case GRP_BY_DATE:
                if (TAG_TAB_ACTUAL.equals(selectedTab)) {
                    if (resultsActual == null) {
                        resultsActual = list;
                    } else {
                        resultsActual.clear();
                        resultsActual.addAll(list);
                    }

                    actualTabDisplayType = DisplayTypeEnum.GRP_BY_DATE;

                    prepareActualListForDisplay(false);
                    setSummary(false);

                    ((SearchResultListAdapter) listViewActual.getAdapter())
                            .setConfig(new SearchResultListAdapter.Config(false, DisplayTypeEnum.GRP_BY_DATE));
                    ((SearchResultListAdapter) listViewActual.getAdapter()).setAndRefreshList(resultsActual);
                } else {
                    if (billableList == null) {
                        billableList = list;
                    } else {
                        billableList.clear();
                        billableList.addAll(list);
                    }
                    billableTabDisplayType = DisplayTypeEnum.GRP_BY_DATE;

                    prepareListForBill(false);
                    setSummary(true);

                    ((SearchResultListAdapter) listViewBillable.getAdapter()).setConfig(new SearchResultListAdapter.Config(true,
                            DisplayTypeEnum.GRP_BY_DATE));
                    ((SearchResultListAdapter) listViewBillable.getAdapter()).setAndRefreshList(billableList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * cancel(true) may interrupt the running search, and a cancelled AsyncTask never reaches
     * onPostExecute, so an outdated search cannot overwrite the lists.
     */
    private void stopBbackgroundWorkerTask() {
        if (backgroundWorker != null) {
            backgroundWorker.cancel(true);
            backgroundWorker = null;
        }
    }

    /**
     * Loads rows off the UI thread, shows a loading dialog through progress updates, and hands the
     * rows to doPostExecuteAction on the UI thread.
     */
    private class BackgroundWorker extends AsyncTask<String, Integer, List<CallDurationVO>> {
        @Override
        protected List<CallDurationVO> doInBackground(String... params) {
            // The published values are 1 and then 100, since (1 / 100f) * 100 = 1; only the first
            // update matters, because it shows the dialog before the search starts.
            long progress = 1;
            publishProgress((int) ((progress / 100f) * 100));
            List<CallDurationVO> list = doSearchAction();
            progress = 100;
            publishProgress((int) ((progress / 100f) * 100));
            return list;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // A dialog is created only when none is showing, so the second progress update does
            // not open another.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(SearchResultsActivity.this);
                progressDialog.setMessage(getString(R.string.progress_loading_logs));
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by the user; it stays until onPostExecute or
                // onDestroy closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(List<CallDurationVO> list) {
            // Runs on the UI thread, so the lists and views are updated before the dialog is
            // dismissed.
            doPostExecuteAction(list);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
